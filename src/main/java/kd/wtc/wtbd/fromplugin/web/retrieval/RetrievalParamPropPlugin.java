/*
 * Builds a two-tree picker for formula retrieval fields from scene field configuration records,
 * where category "1" records become leaf items and all other records become grouping nodes under
 * the record whose id is the "entityId" parameter. The left tree shows items still available and
 * the right tree shows chosen items. Both are re-rendered from one cached master tree and a single
 * page-cache list of selected ids, so moving nodes only edits that list. Removals from the right
 * tree are blocked for preset ids and for items a saved rule already uses. OK returns the right
 * tree's leaves to the parent as JSON.
 */
package kd.wtc.wtbd.fromplugin.web.retrieval;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.Control;
import kd.bos.form.control.Search;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.SearchEnterListener;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hbp.formplugin.web.util.TreeViewSearchTool;
import kd.wtc.wtbd.business.retrieval.RetrievalRuleHelper;
import kd.wtc.wtbd.business.retrieval.service.RetrievalMCConfig;
import kd.wtc.wtbd.common.constants.scenecfg.SceneCfgConstants;
import kd.wtc.wtbd.common.vo.retrieval.RetrievalRefCheckRes;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;

/**
 * description: 公式取数字段界面插件。设置公式的取数参数，设置时必须包含字段间的层级关系
 *
 */
public class RetrievalParamPropPlugin extends HRDynamicFormBasePlugin implements SceneCfgConstants, SearchEnterListener {

    /**
     * 取数项目数据服务
     */
    private static final HRBaseServiceHelper ITEM_SERVICE_HELPER = new HRBaseServiceHelper("wtbd_scenefieldcfg");
    /**
     * Page-cache key for the full, filtered master tree written by getTree; once present, later
     * calls deserialize it instead of reloading records.
     */
    private static final String FIELD_TREE = "fieldtree";
    private static final String LEFT_FIELD_TREE = "leftfieldtree";
    private static final String RIGHT_FIELD_TREE = "rightfieldtree";
    /**
     * Page-cache key for the JSON list of selected node ids; the left tree drops these ids and the
     * right tree keeps only these plus the nodes on their paths.
     */
    private static final String LEFT_CHECK_NODES = "checkNodes";
    /**
     * Page-cache key under which the right tree records the ids it removed when last rendered.
     */
    private static final String RIGHT_UNCHECK_NODES = "unCheckNodes";
    private static final String LEFT_SEARCH_AP = "leftsearchap";
    private static final String RIGHT_SEARCH_AP = "rightsearchap";
    private static final String BTN_OK = "btnok";
    private static final String BTN_MOVE_RIGHT = "moveright";
    private static final String BTN_MOVE_LEFT = "moveleft";


    /**
     * Both search boxes share this plugin as listener; search tells them apart by the source
     * control key.
     */
    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        this.addClickListeners(BTN_OK, BTN_MOVE_RIGHT, BTN_MOVE_LEFT);
        Search searchEdit = this.getControl(LEFT_SEARCH_AP);
        searchEdit.addEnterListener(this);

        Search rightSearchEdit = this.getControl(RIGHT_SEARCH_AP);
        rightSearchEdit.addEnterListener(this);
    }

    @Override
    public void click(EventObject evt) {
        String key = ((Control) evt.getSource()).getKey();
        // The right-move never fails, while the left-move runs two vetoes first and changes
        // nothing if either trips.
        if (BTN_MOVE_RIGHT.equals(key)) {
            moveRight();
        } else if (BTN_MOVE_LEFT.equals(key)) {
            TreeView tree = this.getView().getControl(RIGHT_FIELD_TREE);
            List<String> rightCheckedNodeIds = tree.getTreeState().getCheckedNodeIds();
            // Preset ids are checked before references, so a selection containing a preset id
            // always gets the preset message even if it is also referenced.
            if(presetFieldIdDeleted(rightCheckedNodeIds)){
                this.getView().showTipNotification(ResManager.loadKDString("预置数据禁止删除。", "RetrievalRuleParamPlugin_1", "wtc-wtbd-formplugin"));
                return;
            }
            RetrievalRefCheckRes checkRes = refFieldIdDeleted(rightCheckedNodeIds);
            if(checkRes.isRef()) {
                // Only one referencing id is reported; its name is looked up so the message can
                // name it, and the generic message is used when the record is missing or its name
                // is empty.
                long refRtvlItemId = checkRes.fetchRetrievalId();
                DynamicObject itemDy = new HRBaseServiceHelper("wtbd_scenefieldcfg").queryOne("id,name", new QFilter("id", "=", refRtvlItemId));
                if(null != itemDy && WTCStringUtils.isNotEmpty(itemDy.getString("Name"))) {
                    this.getView().showErrorNotification(MessageFormat.format(ResManager.loadKDString("不允许删除已被使用的取数项目：“{0}”。", "RetrievalRuleParamPlugin_8", "wtc-wtbd-formplugin"), itemDy.getString("Name")));
                } else {
                    this.getView().showErrorNotification(ResManager.loadKDString("取数项目已被使用，不允许删除。", "RetrievalRuleParamPlugin_4", "wtc-wtbd-formplugin"));
                }
                return;
            }
            moveLeft();
        } else if (BTN_OK.equals(key)) {
            // OK reads the right tree as last rendered into the page cache by initTree, not the
            // control's live state, so the result is what the user sees after the latest move.
            TreeNode treeNode = SerializationUtils.fromJsonString(getPageCache().get(RIGHT_FIELD_TREE), TreeNode.class);
            // Only leaf nodes become returned properties; group nodes supply nothing but their id
            // as each leaf's parentId.
            List<Map<String, String>> refProps = this.root2ListMap(treeNode, this.getDisplayMap());
            Map<String, Object> returnData = Maps.newHashMapWithExpectedSize(2);
            returnData.put("refProps", refProps);
            this.getView().returnDataToParent(SerializationUtils.toJsonString(returnData));
            this.getView().close();
        }
    }


    /**
     * 更新公式时，根据取数项目字段id在已添加到公式参数的取数项中查找是否存在，用来校验
     *
     * @param rightCheckedNodeIds 取数项目参数
     * @return 引用校验结果
     */
    private RetrievalRefCheckRes refFieldIdDeleted(List<String> rightCheckedNodeIds) {
        // Nothing checked means nothing can be referenced.
        if (WTCCollections.isEmpty(rightCheckedNodeIds)) {
            return new RetrievalRefCheckRes(false);
        }
        String ruleId = (String) this.getView().getFormShowParameter().getCustomParam("ruleId");
        String inputNumber = (String) this.getView().getFormShowParameter().getCustomParam("paramInputNumber");
        // The check runs only when editing a saved rule ("ruleId" present and not "0") with a
        // "paramInputNumber"; a new rule is treated as unreferenced.
        if (WTCStringUtils.isNotEmpty(ruleId) && !WTCStringUtils.equals("0", ruleId) && WTCStringUtils.isNotEmpty(inputNumber)) {
            // Each checked id is parsed as a long, so a non-numeric id throws
            // NumberFormatException here.
            Map<String, String> paramKeyMap = RetrievalRuleHelper.getDeletedParamKeyMap(inputNumber, rightCheckedNodeIds.stream().map(Long::parseLong).collect(Collectors.toList()));
            // 更新公式时，根据取数项目字段id在已添加到公式参数的取数项中查找是否存在，用来校验
            return RetrievalRuleHelper.checkRetrievalItemUsedByCt(paramKeyMap, Long.parseLong(ruleId));
        }
        return new RetrievalRefCheckRes(false);
    }

    private boolean presetFieldIdDeleted(List<String> rightCheckedNodeIds){
        // The parent passes preset ids as a JSON string list; a missing or empty parameter means
        // no presets.
        String presetFieldIdListStr =(String) this.getView().getFormShowParameter().getCustomParam("presetFieldIdList");
        if(HRStringUtils.isNotEmpty(presetFieldIdListStr)){
            List<String> presetFieldIdList = SerializationUtils.fromJsonStringToList(presetFieldIdListStr, String.class);
            if (WTCCollections.isEmpty(presetFieldIdList)) {
                return  false;
            }
            for(String presetFieldId:presetFieldIdList){
                // Returns on the first preset id found among the checked ids.
                if(rightCheckedNodeIds.contains(presetFieldId)){
                    return true;
                }
            }
        }
        return false;
    }

    private void moveLeft() {
        TreeView tree = this.getView().getControl(RIGHT_FIELD_TREE);
        // The cached list exists by now because rendering the left tree always writes it.
        List<String> checkNodeIds = SerializationUtils.fromJsonStringToList(getPageCache().get(LEFT_CHECK_NODES), String.class);
        // Removes the checked right-tree ids from the selection; checked ids not in the list, such
        // as group nodes, have no effect. Example: selected [a, b, c] and checked [b, G] leaves
        // [a, c].
        checkNodeIds.removeAll(tree.getTreeState().getCheckedNodeIds());
        getPageCache().put(LEFT_CHECK_NODES, SerializationUtils.toJsonString(checkNodeIds));
        initLeftTree();
        initRightTree();
    }

    private void moveRight() {
        TreeView tree = this.getView().getControl(LEFT_FIELD_TREE);
        // The ids checked in the left tree are added to the current selection.
        List<String> checkedNodeIds = tree.getTreeState().getCheckedNodeIds();
        String leftCheckNodeStr =  getPageCache().get(LEFT_CHECK_NODES);
        if(HRStringUtils.isNotEmpty(leftCheckNodeStr)){
            List<String> oldCheckNodeIds = SerializationUtils.fromJsonStringToList(leftCheckNodeStr, String.class);
            // Old ids come first and distinct keeps first occurrences, so with old [a, b] and
            // checked [b, c] the result is [a, b, c].
            checkedNodeIds = Stream.of(oldCheckNodeIds, checkedNodeIds).flatMap(Collection::stream).distinct().collect(Collectors.toList());
        }

        // The list is saved before re-rendering because both trees read the selection from the
        // cache.
        getPageCache().put(LEFT_CHECK_NODES, SerializationUtils.toJsonString(checkedNodeIds));
        initLeftTree();
        initRightTree();
    }

    @Override
    public void search(SearchEnterEvent evt) {
        Search source = (Search) evt.getSource();
        String searchText = evt.getText();
        // Any source other than the left search box searches the right tree.
        if (HRStringUtils.equals(LEFT_SEARCH_AP, source.getKey())) {
            TreeView tv = getView().getControl(LEFT_FIELD_TREE);
            // The search tool is given the page cache shared with initTree, where each rendered
            // tree is stored under its control key.
            TreeViewSearchTool.search(searchText, tv, getPageCache());
        } else {
            TreeView tv = getView().getControl(RIGHT_FIELD_TREE);
            TreeViewSearchTool.search(searchText, tv, getPageCache());
        }
    }

    @Override
    public void afterCreateNewData(EventObject evt) {
        String entityId = (String) this.getView().getFormShowParameter().getCustomParam("entityId");
        // Without "entityId" no tree is rendered and no selection list is cached.
        if (HRStringUtils.isNotEmpty(entityId)) {
            initLeftTree();
            initRightTree();
        }
    }


    private void initLeftTree() {
        initTree(true);
    }

    private void initRightTree() {
        initTree(false);
    }

    /**
     * 根据实体对象构建树形结构数据
     *
     * @return 树节点数据
     */

    private TreeNode getTree() {
        // A cached tree is deserialized into a fresh object on every call, so callers may delete
        // nodes from it without changing the cache.
        String fieldTree = getPageCache().get(FIELD_TREE);
        if (HRStringUtils.isNotEmpty(fieldTree)) {
            // 字段显示名称存在个性化场景，这里不在缓存中保存
            return SerializationUtils.fromJsonString(fieldTree, TreeNode.class);
        }
        String entityId = (String) this.getView().getFormShowParameter().getCustomParam("entityId");
        // All configuration records are loaded unfiltered, and every later step filters this array
        // in memory.
        DynamicObject[] retrievalItems = ITEM_SERVICE_HELPER.loadDynamicObjectArray();
        Set<String> orgHiddenItemIds = new HashSet<>(16);
        // 获取当前上下文组织
        String createOrgStr = (String) this.getView().getFormShowParameter().getCustomParam("rtvlCreateOrg");
        if (WTCStringUtils.isNotEmpty(createOrgStr)) {
            // A null base-data filter means no organization filtering, so no item is hidden by
            // organization.
            QFilter bdqFilter = BaseDataServiceHelper.getBaseDataFilter("wtbd_scenefieldcfg", Long.parseLong(createOrgStr));
            // 不为平台组织 则去掉当前组织不可用的取数项
            if (null != bdqFilter) {
                DynamicObject[] orgRetrievalItems = ITEM_SERVICE_HELPER.loadDynamicObjectArray(bdqFilter.and("category", "=", "1"));
                // Hidden by organization means every category "1" item minus those the
                // organization's filter admits. Example: items {1, 2, 3} with the organization
                // seeing {1, 3} gives hidden {2}.
                orgHiddenItemIds = Arrays.stream(retrievalItems).filter(item -> WTCStringUtils.equals("1", item.getString("category"))).map(item -> item.getString("id")).collect(Collectors.toSet());
                List<String> orgRetrievalItemIds = Arrays.stream(orgRetrievalItems).map(item -> item.getString("id")).collect(Collectors.toList());
                orgHiddenItemIds.removeAll(orgRetrievalItemIds);
            }
        }

        // Category "1" items whose "way" is "3" are also hidden unless already selected.
        List<String> stdWayRetrievalItemIds = Arrays.stream(retrievalItems)
                .filter(item -> HRStringUtils.equals("1", item.getString("category")) && HRStringUtils.equals("3", item.getString("way")))
                .map(item -> item.getString("id")).collect(Collectors.toList());

        // The root is the record whose id equals "entityId"; without one the method returns null
        // and initTree renders nothing.
        Optional<DynamicObject> rootDyOpl = Arrays.stream(retrievalItems).filter(item -> HRStringUtils.equals(String.valueOf(item.getLong("id")), entityId)).findFirst();
        if (rootDyOpl.isPresent()) {
            DynamicObject rootDy = rootDyOpl.get();
            TreeNode root = new TreeNode("", entityId, rootDy.getString("name"));
            // Building runs before any pruning, so the hidden lists and the empty-group pass work
            // on the complete tree.
            buildTree(root, retrievalItems);
            // 删除不包含子项的父节点
            List<String> emptyNodeIds = new ArrayList<>(10);
            // Empty groups are collected in a single pass over the built tree and deleted
            // afterwards, keeping the traversal off a tree that is being changed.
            getDeleteEmptyNode(root, root, emptyNodeIds);
            emptyNodeIds.forEach(root::deleteChildNode);
            // 删除隐藏取数项，如果隐藏取数项被公式取数引用，则不隐藏，允许用户继续在公式之间增量添加。
            List<String> checkNodeIds = getCheckNodeIds();
            RetrievalMCConfig.defaultConfig().getHiddenRetrievalItemIds().forEach(checkNodeId -> {
                if(!checkNodeIds.contains(String.valueOf(checkNodeId))){
                    root.deleteChildNode(String.valueOf(checkNodeId));
                }
            });
            stdWayRetrievalItemIds.forEach(checkNodeId -> {
                if(!checkNodeIds.contains(String.valueOf(checkNodeId))){
                    root.deleteChildNode(String.valueOf(checkNodeId));
                }
            });
            orgHiddenItemIds.forEach(checkNodeId -> {
                if(!checkNodeIds.contains(String.valueOf(checkNodeId))){
                    root.deleteChildNode(String.valueOf(checkNodeId));
                }
            });
            // 数据构建完成后缓存到页面缓存中
            getPageCache().put(FIELD_TREE, SerializationUtils.toJsonString(root));
            return root;
        }
        return null;
    }

    /**
     * 递归构建树形结构数据,该方法实现的主流程如下
     * 1.根据当前节点查询所有的子节点
     * 2.如果当前节点没有子节点,则停止递归
     * 3.如果有子节点,则每个子节点递归本方法
     *
     * @param root            当前树节点数据
     * @param retrievalItems 取数项目数据
     */
    private void buildTree(TreeNode root, DynamicObject[] retrievalItems) {
        // 查询根节点下的所有子节点
        List<DynamicObject> childDys = Arrays.stream(retrievalItems).filter(item -> HRStringUtils.equals(String.valueOf(item.getLong("parent.id")), root.getId())).collect(Collectors.toList());

        // With no children the recursion stops; each node rescans the whole record array, so cost
        // grows with nodes times records.
        if (WTCCollections.isEmpty(childDys)) {
            return;
        }
        // 递归调用每个包含子节点的节点
        for (DynamicObject childDy : childDys) {
            // 创建当前节点数据
            TreeNode childNode = new TreeNode(root.getId(), String.valueOf(childDy.getLong("id")), childDy.getString("name"));
            // Category "1" records are leaves: disabled ones ("enable" is "0") are dropped,
            // "numberx" goes to the long number and "type" to the long text.
            if (HRStringUtils.equals(childDy.getString("category"), "1")) {
                // 取数项目。如果禁用，则跳过
                if (HRStringUtils.equals("0", childDy.getString("enable"))) {
                    continue;
                }
                root.addChild(childNode);
                childNode.setLeaf(true);
                childNode.setLongNumber(childDy.getString("numberx"));
                childNode.setLongText(childDy.getString("type"));
            } else {
                // 递归调用
                buildTree(childNode, retrievalItems);
                root.addChild(childNode);
            }
        }
    }


    /**
     * 递归遍历树形结构，找到节点中没有子节点且不是叶子节点的节点
     */
    private void getDeleteEmptyNode(TreeNode treeNode, TreeNode root, List<String> deleteNodeIds) {
        // Marks nodes that have no children, are not leaves and are not the root; the root is
        // never deleted even when empty.
        if (CollectionUtils.isEmpty(treeNode.getChildren()) && !treeNode.isLeaf() && treeNode != root) {
            deleteNodeIds.add(treeNode.getId());
        }
        if (CollectionUtils.isNotEmpty(treeNode.getChildren())) {
            for (TreeNode child : treeNode.getChildren()) {
                getDeleteEmptyNode(child, root, deleteNodeIds);
            }
        }
    }

    private void initTree(boolean isLeft) {
        // Each render starts from a fresh copy of the master tree, so deleting nodes for one side
        // never affects the other.
        TreeNode root = getTree();

        if (null == root) {
            return;
        }
        TreeView tree = this.getView().getControl(isLeft ? LEFT_FIELD_TREE : RIGHT_FIELD_TREE);
        // Clearing first keeps repeated moves from stacking copies of the tree in the control.
        tree.deleteAllNodes();
        tree.addNode(root);

        // The left side removes selected ids and writes the list back, which also seeds the cache
        // from the parent's "value" on the first render.
        if (isLeft) {
            List<String> checkNodeIds = getCheckNodeIds();
            checkNodeIds.forEach(root::deleteChildNode);
            getPageCache().put(LEFT_CHECK_NODES, SerializationUtils.toJsonString(checkNodeIds));

        } else {
            // The right side removes every node that is neither selected nor on a selected node's
            // path.
            List<String> unCheckNodeIds = getUnCheckNodeIds(root);
            unCheckNodeIds.forEach(root::deleteChildNode);
            getPageCache().put(RIGHT_UNCHECK_NODES, SerializationUtils.toJsonString(unCheckNodeIds));
        }
        // 展开节点树
        tree.expand(root.getId());
        Map<String, TreeNode> leafMap = getTreeLeafMap(root);
        // Only each leaf's direct parent is expanded besides the root; deeper ancestors rely on
        // those explicit expansions.
        leafMap.forEach((nodeId, node) -> {
            if (HRStringUtils.isNotEmpty(node.getParentid())) {
                tree.expand(node.getParentid());
            }
        });
        getView().updateView(isLeft ? LEFT_FIELD_TREE : RIGHT_FIELD_TREE);
        // 用户后台查询
        getPageCache().put(isLeft ? LEFT_FIELD_TREE : RIGHT_FIELD_TREE, SerializationUtils.toJsonString(root));
    }

    /**
     * 获取勾选的节点
     *
     * @return List<String>
     */
    private List<String> getCheckNodeIds() {
        List<String> checkNodeIds = Lists.newArrayListWithExpectedSize(10);

        // The cached selection wins; the parent's "value" is read only until the first render
        // writes the cache.
        String leftCheckNodeStr = getPageCache().get(LEFT_CHECK_NODES);
        if (HRStringUtils.isNotEmpty(leftCheckNodeStr)) {
            checkNodeIds = SerializationUtils.fromJsonStringToList(leftCheckNodeStr, String.class);
        } else {
            List<Map<String, Object>> refProps = (List<Map<String, Object>>) this.getView().getFormShowParameter().getCustomParams().get("value");
            // A missing "value" parameter is treated as an empty selection.
            if (refProps == null) {
                refProps = Lists.newArrayListWithExpectedSize(10);
            }
            for (Map<String, Object> refProp : refProps) {
                String nodeId = (String) refProp.get("id");
                // Entries without an "id" are skipped.
                if (HRStringUtils.isNotEmpty(nodeId)) {
                    checkNodeIds.add(nodeId);
                }
            }
        }
        return checkNodeIds;
    }

    /**
     * 获取未勾选的节点
     *
     * @param root 树根节点
     * @return List<String>
     */
    private List<String> getUnCheckNodeIds(TreeNode root) {
        // 获取已经勾选的节点
        List<String> checkNodeIds = getCheckNodeIds();

        // 获取勾选的节点以及其到根节点路径上的node_id
        List<String> checkNodeIdWithParent = new ArrayList<>(checkNodeIds.size());
        for (String checkNodeId : checkNodeIds) {
            // Gathers the selected ids together with the ids on their paths, so group nodes above
            // a selection stay in the right tree.
            List<String> pathNodeIds = root.getChildPath(checkNodeId);
            if (WTCCollections.isNotEmpty(pathNodeIds)) {
                checkNodeIdWithParent.addAll(pathNodeIds);
            }
        }
        Map<String, TreeNode> leafMap = getTreeLeafMap(root);
        List<String> allNodeIds = new ArrayList<>(leafMap.size());
        // Builds the candidate list from every leaf and the ids on its path; shared groups appear
        // many times.
        for (String leafNodeId : leafMap.keySet()) {
            allNodeIds.add(leafNodeId);
            // 左树的所有节点
            List<String> pathNodeIds = root.getChildPath(leafNodeId);
            if (WTCCollections.isNotEmpty(pathNodeIds)) {
                allNodeIds.addAll(pathNodeIds);
            }
        }

        // removeAll drops every occurrence. Example: with group G holding leaves a and b and only
        // a selected, G stays because it lies on a's path, while b is removed.
        allNodeIds.removeAll(checkNodeIdWithParent);
        return allNodeIds;
    }

    /**
     * 获取树形结构树叶子节点Map
     *
     * @param root 当前树节点数据
     * @return Map<String, TreeNode>
     */
    private Map<String, TreeNode> getTreeLeafMap(TreeNode root) {
        Map<String, TreeNode> leafMap = new HashMap<>(16);
        getTreeLeafMap(root, leafMap);
        return leafMap;
    }

    /**
     * 获取树形结构树叶子节点Map
     * 递归调用
     *
     * @param root 当前树节点数据
     */
    private void getTreeLeafMap(TreeNode root, Map<String, TreeNode> leafMap) {
        // Only nodes flagged as leaves are collected, so a childless group never shows up as a
        // field.
        if (CollectionUtils.isEmpty(root.getChildren())) {
            if (root.isLeaf()) {
                leafMap.put(root.getId(), root);
            }
        } else {
            for (TreeNode child : root.getChildren()) {
                getTreeLeafMap(child, leafMap);
            }
        }
    }

    /**
     * 获取字段的名称，考虑到字段名称存在个性化场景，应从父界面传进来
     *
     * @return map
     */
    private Map<String, String> getDisplayMap() {
        // The parent's "value" entries carry any personalized display name under "fDName".
        List<Map<String, String>> oldRefProps = (List<Map<String, String>>) this.getView().getFormShowParameter().getCustomParams().get("value");
        if (oldRefProps == null) {
            return new HashMap<>(16);
        }
        Map<String, String> displayNameMap = new HashMap<>(oldRefProps.size());
        for (Map<String, String> refProp : oldRefProps) {
            // Entries without "fDName" are skipped, so those fields get a null display name.
            if (refProp.containsKey("fDName")) {
                displayNameMap.put(refProp.get("id"), refProp.get("fDName"));
            }
        }
        return displayNameMap;
    }

    /**
     * 叶子节点保存到List里面，并带上显示名
     *
     * @param root           根节点
     * @param displayNameMap 显示名
     * @return list
     */
    private List<Map<String, String>> root2ListMap(TreeNode root, Map<String, String> displayNameMap) {
        List<Map<String, String>> mapList = new ArrayList<>(10);
        Map<String, TreeNode> leafMap = getTreeLeafMap(root);
        // The map is a HashMap, so the returned list follows hash order, not tree order.
        for (Map.Entry<String, TreeNode> leafEntry : leafMap.entrySet()) {
            TreeNode propNode = leafEntry.getValue();
            mapList.add(node2Map(propNode, displayNameMap));
        }

        return mapList;
    }

    /**
     * 节点转对象,带上显示名字
     *
     * @param node 树
     * @param displayNameMap 显示名
     * @return map
     */
    private Map<String, String> node2Map(TreeNode node, Map<String, String> displayNameMap) {
        Map<String, String> map =Maps.newHashMapWithExpectedSize(5);
        // Fields selected in this dialog have no entry in the display map and get a null display
        // name.
        map.put("fielddisplayname", displayNameMap.get(node.getId()));
        map.put("parentId", node.getParentid());
        map.put("fieldid", node.getId());
        return map;
    }


}
