// Replacement of the attendance base services, written for this project.
package kd.wtc.wtbs.business.punch;

/** The most card-taking periods: setting wtc.punch.maxnum. */
public class GeneratorNumberService {
    public int getCurrentNum() {
        return Integer.parseInt(System.getProperty("wtc.punch.maxnum", "4"));
    }
}
