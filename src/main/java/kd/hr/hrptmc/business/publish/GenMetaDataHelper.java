/*
 * Creates, edits and deletes form metadata and developer-portal app menus for report publishing,
 * working on the designer metadata maps that MetadataDao and MetaDataUtil load and save. A new
 * page goes through genMetaMap or genExtMetaMap, then createBlankModel, then publish-range and
 * permission changes on the first entity item, then save. handlerResult turns the save result into
 * a message map and links the form to its business unit. Publish ranges are kept as a JSON string
 * array under PermissionDimension.PublishApps and are read and written through getAppIds,
 * handlePublishApps and getEntityMetaPublishApps. When the metadata or app belongs to another ISV,
 * the code works on an extension owned by the current ISV, found or created by
 * getOrCreateExtAppId, instead of the original.
 */
package kd.hr.hrptmc.business.publish;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

import kd.bos.cache.ThreadCache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicLocaleProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.devportal.common.util.AppUtils;
import kd.bos.devportal.util.DevportalUtil;
import kd.bos.devportal.util.MetaDataUtil;
import kd.bos.entity.devportal.AppMenuElement;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.exception.KDBizException;
import kd.bos.isv.ISVService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.devportal.AppMetadata;
import kd.bos.metadata.devportal.AppReader;
import kd.bos.metadata.exception.ErrorInfo;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DBServiceHelper;
import kd.bos.servicehelper.devportal.AppMetaServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.hr.hrptmc.business.entity.AppMenuInfo;
import kd.hr.hrptmc.common.constant.publish.HRPublishConstants;

public class GenMetaDataHelper implements HRPublishConstants {

    private static final Log log = LogFactory.getLog(GenMetaDataHelper.class);
    /**
     * Codes may contain only lowercase ASCII letters, digits and underscores.
     * validateNameAndNumber uses matches(), so the whole code must fit: "ab-c" fails.
     */
    private static final String REGEX = "[a-z0-9_]+";

    private static final String HBSS_CLOUD = "hbss_cloud";

    /**
     * Compiled once and shared by all calls; each call creates its own Matcher from it.
     */
    private static final Pattern PATTERN = Pattern.compile(REGEX);

    public GenMetaDataHelper() {
    }

    /**
     * Creates a new page's metadata from a blank model and saves it, then returns the message map
     * from handlerResult. The publish range of the new entity is replaced by appId rather than
     * merged, and its permission items are cut down by handlePermissionItems before saving. Both
     * the entity and form parts are stamped with the current ISV.
     */
    public static Map<String, Object> createMetaAndSave(String pageNumber, String pageName, String modelType,
                                                        String parentId, String bizUnitId, String bizAppId, String appId) {
        MetaDataUtil metaDataUtil = new MetaDataUtil();
        Map<String, Object> map = genMetaMap(pageNumber, pageName, modelType, parentId, bizUnitId, bizAppId);
        Map<String, Object> content = metaDataUtil.createBlankModel(map);

        Map<String, Object> entityMeta = (Map<String, Object>) content.get("entitymeta");
        Map<String, Object> formMeta = (Map<String, Object>) content.get("formmeta");
        String currentIsv = getCurrentIsv();
        entityMeta.put("Isv", currentIsv);
        formMeta.put("Isv", currentIsv);
        content.put("isDeveloper", true);
        // 处理entityMeta，将发布范围设为appId
        List<Map<String, Object>> items = (List) entityMeta.get("Items");
        // Only the first entity item is changed; the code expects createBlankModel to return at
        // least one item that has a PermissionDimension map and a PermissionItems list.
        Map<String, Object> dm = items.get(0);
        handlePublishApps((Map) dm.get("PermissionDimension"), appId);
        // 处理权限项
        List<Map<String, Object>> permissionItems = (List<Map<String, Object>>) dm.get("PermissionItems");
        handlePermissionItems(permissionItems);

        // The maps inside content are changed in place above, so this save must come after every
        // edit for those edits to be stored.
        Map<String, Object> saveResult = metaDataUtil.save(content);
        return handlerResult(saveResult, content, bizAppId, bizUnitId, pageName);
    }

    /**
     * Builds the result map for the caller. The save counts as successful unless success is
     * present and false and an errors list is also present. On success it writes two log entries
     * and saves a bos_devportal_unitrelform row that ties the form to the business app and unit,
     * then returns formid, formname, success and message. Otherwise it returns success false and
     * the joined error texts.
     */
    private static Map<String, Object> handlerResult(Map<String, Object> saveResult, Map<String, Object> content,
                                                     String bizAppId, String bizUnitId, String pageName) {
        Map<String, Object> message = new HashMap(16);
        if (saveResult.get("success") == null || (Boolean) saveResult.get("success")
                || saveResult.get("errors") == null) {
            // 添加日志监听
            String formId = (String) content.get("id");
            AppUtils.addLog("bos_formmeta", ResManager.loadKDString("保存", "GenMetaDataHelper_0", "hrmp-hrptmc-business", new Object[0]),
                    ResManager.loadKDString("保存空白表单", "GenMetaDataHelper_1", "hrmp-hrptmc-business", new Object[0]));
            DynamicObject dObject = BusinessDataServiceHelper.newDynamicObject("bos_devportal_unitrelform");
            dObject.set("bizapp", bizAppId);
            dObject.set("bizunit", bizUnitId);
            dObject.set("form", formId);
            SaveServiceHelper.save(new DynamicObject[]{dObject});
            AppUtils.addLog("bos_formmeta", ResManager.loadKDString("保存", "GenMetaDataHelper_0", "hrmp-hrptmc-business", new Object[0]),
                    ResManager.loadKDString("保存表单和功能分组的关联关系", "GenMetaDataHelper_2", "hrmp-hrptmc-business", new Object[0]));
            message.put("formid", formId);
            message.put("formname", pageName);
            message.put("success", Boolean.TRUE);
            message.put("message", ResManager.loadKDString("创建成功。", "GenMetaDataHelper_3", "hrmp-hrptmc-business", new Object[0]));
        } else {

            message.put("success", Boolean.FALSE);
            List<ErrorInfo> errors = (List) saveResult.get("errors");
            StringBuilder sb = new StringBuilder();
            // Each error text is followed by CRLF, so errors e1 and e2 give "e1\r\ne2\r\n".
            Iterator<ErrorInfo> errorIterator = errors.iterator();

            while (errorIterator.hasNext()) {
                ErrorInfo error = errorIterator.next();
                sb.append(error.getError()).append("\r\n");
            }

            // When the list is empty or every error text is blank, a generic failure message is
            // used instead of an empty string.
            if (StringUtils.isBlank(sb.toString())) {
                message.put("message", ResManager.loadKDString("创建报表失败，请联系管理员。", "GenMetaDataHelper_4", "hrmp-hrptmc-business", new Object[0]));
            } else {
                message.put("message", sb.toString());
            }
        }

        return message;
    }

    /**
     * Follows the same flow as createMetaAndSave for an extension page: genExtMetaMap adds devType
     * "2" and the publish range is replaced by appId. Neither the ISV stamp nor permission
     * filtering is applied here. deletePublishApps calls it when the base metadata belongs to
     * another ISV and no extension metadata exists yet.
     */
    public static Map<String, Object> createExtMetaAndSave(String extPageNumber, String extPageName, String modelType,
                                                           String parentId, String bizUnitId, String bizAppId, String appId) throws KDBizException {

        MetaDataUtil metaDataUtil = new MetaDataUtil();
        Map<String, Object> map = genExtMetaMap(extPageNumber, extPageName, modelType, parentId, bizUnitId, bizAppId);

        Map<String, Object> content = metaDataUtil.createBlankModel(map);

        Map<String, Object> entityMeta = (Map) content.get("entitymeta");
        List<Map<String, Object>> items = (List) entityMeta.get("Items");
        Map<String, Object> dm = items.get(0);
        handlePublishApps((Map) dm.get("PermissionDimension"), appId);

        Map<String, Object> saveResult = metaDataUtil.save(content);
        return handlerResult(saveResult, content, bizAppId, bizUnitId, extPageName);
    }

    /**
     * Builds the parameter map passed to createBlankModel. The page number becomes the metadata
     * id, and the name is stored only as a zh_CN LocaleString.
     */
    public static Map<String, Object> genMetaMap(String pageNumber, String pageName, String modelType, String parentId,
                                                 String bizUnitId, String bizAppId) {
        Map<String, Object> map = new HashMap(16);
        map.put("bizappid", bizAppId);
        map.put("bizunitid", bizUnitId);
        map.put("name", new LocaleString("zh_CN", pageName));
        map.put("id", pageNumber);
        map.put("modelType", modelType);
        map.put("parentId", parentId);
        return map;
    }

    public static Map<String, Object> genExtMetaMap(String extPageNumber, String extPageName, String modelType,
                                                    String parentId, String bizUnitId, String bizAppId) {
        Map<String, Object> map = genMetaMap(extPageNumber, extPageName, modelType, parentId, bizUnitId, bizAppId);
        // devType "2" is the only key added over genMetaMap; the rest of the map is identical.
        map.put("devType", "2");
        return map;
    }

    /**
     * 更新元数据名称，并在原发布范围上追加appId
     *
     * @param metaNumber
     * @param metaName
     * @param appId
     * @return
     */
    public static Map<String, Object> editMetadata(String metaNumber, String metaName, String appId) {

        // Because isAdd is true, appId is only appended when a publish range already exists. An
        // empty current range stays empty; see handlePublishApps.
        return editMetadata(metaNumber, metaName, appId, true);
    }

    /**
     * Loads the latest designer metadata for metaNumber and writes metaName into several places:
     * the caption, the entity tree, and the form and entity metas. It also renames their first
     * items when keyed by metaNumber and the first localized form and entity entries. Then it
     * saves. Returns the save result, or an empty map when no metadata exists for the number; a
     * caller such as deletePublishApps then finds no success key.
     */
    public static Map<String, Object> editMetadata(String metaNumber, String metaName, String appId, boolean isAdd) {
        Map<String, Object> result = new HashMap<>();
        Map<String, Object> lastestMetadata = MetadataDao.loadDesignerMetadata(getMetaIdByNumber(metaNumber));
        if (lastestMetadata != null) {
            // The LocaleString built from metaName is used only for the localeItems entries; every
            // other place gets the plain string.
            LocaleString name = new LocaleString(metaName);
            lastestMetadata.put("caption", metaName);
            Map<String, Object> entityTree = (Map<String, Object>) lastestMetadata.get("entitytree");
            if (entityTree != null) {
                entityTree.put("Name", metaName);
            }
            Map<String, Object> formmeta = (Map<String, Object>) lastestMetadata.get("formmeta");
            if (formmeta != null) {
                formmeta.put("Name", metaName);
                ArrayList<Map<String, Object>> items = (ArrayList<Map<String, Object>>) formmeta.get("Items");
                if (items != null && items.size() > 0) {
                    Map<String, Object> map = items.get(0);
                    if (map != null) {
                        // The first item is renamed only when its Key equals the metadata number;
                        // any other first item keeps its name.
                        if (metaNumber.equals(map.get("Key"))) {
                            map.put("Name", metaName);
                        }
                    }
                }
            }
            Map<String, Object> entitymeta = (Map<String, Object>) lastestMetadata.get("entitymeta");
            if (entitymeta != null) {
                entitymeta.put("Name", metaName);
                ArrayList<Map<String, Object>> items = (ArrayList<Map<String, Object>>) entitymeta.get("Items");
                if (items != null && items.size() > 0) {
                    Map<String, Object> map = items.get(0);
                    if (map != null) {
                        if (metaNumber.equals(map.get("Key"))) {
                            map.put("Name", metaName);
                        }
                    }

                    // The publish range is left as it is when appId is the fixed id that
                    // getOrCreateExtBizAppId also uses. For any other value it
                    // is appended or replaced according to isAdd.
                    if (map != null && !appId.equals("2VKJ94YEM7AU")) {
                        handlePublishApps((Map) map.get("PermissionDimension"), appId, isAdd);
                    }
                }
            }
            Map<String, Object> localeItems = (Map<String, Object>) lastestMetadata.get("localeItems");
            if (localeItems != null) {
                ArrayList<Map<String, Object>> form = (ArrayList<Map<String, Object>>) localeItems.get("form");
                // The localized name is written only when the list has more than three entries,
                // and it always goes into the first entry.
                if (form != null && form.size() > 3) {
                    Map<String, Object> formMetadataName = form.get(0);
                    formMetadataName.put("FormMetadata.Name", name);
                }
                ArrayList<Map<String, Object>> entity = (ArrayList<Map<String, Object>>) localeItems.get("entity");
                if (entity != null && entity.size() > 3) {
                    Map<String, Object> entityMetadataName = entity.get(0);
                    entityMetadataName.put("EntityMetadata.Name", name);
                }
            }
            MetaDataUtil metaDataUtil = new MetaDataUtil();
            result = metaDataUtil.save(lastestMetadata);
        }
        return result;
    }

    // 报表发布，创建应用菜单
    public static String createAppMenuAndSave(AppMenuInfo appMenuInfo) {
        // 获取应用id
        String bizAppId = appMenuInfo.getBizAppId();
        // Adds a new menu to the app's cached metadata, saves it, and returns the new menu's id. A
        // blank permissionId clears the permission, and a blank parentNodeId puts the menu
        // directly under the app.
        String permissionId = appMenuInfo.getPermissionId();
        String parentNodeId = appMenuInfo.getParentNodeId();
        // 根据应用id加载devportal缓存结构
        AppMetadata metadata = AppMetaServiceHelper.loadAppMetadataFromCacheById(bizAppId, false);
        List<AppMenuElement> appMenus = metadata.getAppMenus();
        // The current menu count becomes the new menu's seq, so it follows the existing menus: 7
        // menus give seq 7. The cast to short keeps only the low 16 bits, so counts above 32767
        // wrap.
        Integer seq = appMenus.size();
        // 构建一个appmenu
        AppMenuElement appMenuElement = AppMetaServiceHelper.CreateBlankAppMenuElement();
        // The id comes from the global long id generator. It is what callers later pass to
        // deleteMenu or deleteMenuById.
        String menuId = String.valueOf(DBServiceHelper.genGlobalLongId());
        appMenuElement.setId(menuId);
        appMenuElement.setName(new LocaleString(appMenuInfo.getMenuName()));
        appMenuElement.setFormName(appMenuInfo.getFormName());
        appMenuElement.setFormId(appMenuInfo.getFormId());
        appMenuElement.setFormNumber(appMenuInfo.getFormNumber());
        // 菜单编码取随机UUID的前10位
        String uuid = UUID.randomUUID().toString().replace("-", "");
        String menuNumber = uuid.substring(0, 10);
        appMenuElement.setNumber(menuNumber);
        appMenuElement.setDescription(new LocaleString(appMenuInfo.getDescription()));
        if (StringUtils.isBlank(parentNodeId)) {
            appMenuElement.setParentId(bizAppId);
        } else {
            appMenuElement.setParentId(parentNodeId);
        }
        appMenuElement.setSeq((short) seq.intValue());
        appMenuElement.setVectorImage(appMenuInfo.getVectorValue());
        appMenuElement.setIconShortcut(appMenuInfo.getShortCutEntrance());
        appMenuElement.setOpenType(appMenuInfo.getOpenType());
        if (StringUtils.isNotBlank(permissionId)) {
            appMenuElement.setPermission(permissionId);
        } else {
            appMenuElement.setPermission(null);
        }
        appMenuElement.setVisible("true");
        appMenuElement.setParameterType(appMenuInfo.getParameterType());
        appMenuElement.setCaption(new LocaleString(appMenuInfo.getCaption()));
        appMenuElement.setParameter(appMenuInfo.getParameter());
        appMenus.add(appMenuElement);
        // The ThreadCache flag is set just for the save call and removed right after, so later
        // code on the same thread does not see it.
        ThreadCache.put("AppMetaDao.querySubApp.ignoreExtApp", "true");
        AppMetaServiceHelper.save(metadata);
        ThreadCache.remove("AppMetaDao.querySubApp.ignoreExtApp");
        // 添加日志监听
        AppUtils.addLog("bos_devportal_menu", ResManager.loadKDString("保存", "GenMetaDataHelper_0", "hrmp-hrptmc-business", new Object[0]), ResManager.loadKDString("保存菜单", "GenMetaDataHelper_5", "hrmp-hrptmc-business", new Object[0]));
        return menuId;
    }

    /**
     * Collects validation messages for a new page; an empty result means both number and name are
     * valid. Number checks stop at the first failure, in this order: blank, ending in _devportal,
     * pattern, leading or trailing underscore, length over 25. So "abc_devportal" gets the suffix
     * message although it matches the pattern, "Abc" fails the pattern, "_abc" fails the
     * underscore check, and a 26-character valid code fails the length check.
     */
    public static StringBuilder validateNameAndNumber(String number, String name) {
        StringBuilder buffer = new StringBuilder();
        if (StringUtils.isBlank(number)) {
            buffer.append(ResManager.loadKDString("请输入编码。\r\n", "GenMetaDataHelper_6", "hrmp-hrptmc-business", new Object[0]));
        } else if (number.endsWith("_devportal")) {
            buffer.append(ResManager.loadKDString("为了区分svn脚本文件命名，编码不能以“_devportal”结尾。", "GenMetaDataHelper_7", "hrmp-hrptmc-business", new Object[0]));
        } else if (!PATTERN.matcher(number).matches()) {
            buffer.append(ResManager.loadKDString("编码必须由小写字母、数字或下划线组成。\r\n", "GenMetaDataHelper_8", "hrmp-hrptmc-business", new Object[0]));
        } else if (!number.startsWith("_") && !number.endsWith("_")) {
            if (number.length() > 25) {
                buffer.append(ResManager.loadKDString("编码长度不能超过25。", "GenMetaDataHelper_9", "hrmp-hrptmc-business", new Object[0]));
            }
        } else {
            buffer.append(ResManager.loadKDString("编码不能以下划线开头或结尾。\r\n", "GenMetaDataHelper_10", "hrmp-hrptmc-business", new Object[0]));
        }

        // The name check runs whatever the number result was, so a number message and the name
        // message can appear together.
        if (name == null || StringUtils.isBlank(name)) {
            buffer.append(ResManager.loadKDString("请输入名称。\r\n", "GenMetaDataHelper_11", "hrmp-hrptmc-business", new Object[0]));
        }

        return buffer;
    }

    /**
     * Resolves a form metadata number to its id. Callers pass this id straight to
     * MetadataDao.loadDesignerMetadata.
     */
    public static String getMetaIdByNumber(String metaNumber) {
        return MetadataDao.getIdByNumber(metaNumber, MetaCategory.Form);
    }

    public static String getCurrentIsv() {
        // The ISV id of the current environment. Throughout this class it decides whether metadata
        // and apps are edited directly or through an extension.
        return ISVService.getISVInfo().getId();
    }

    // 菜单删除服务
    public static boolean deleteMenu(final String menuId, final String bizAppId) throws KDBizException {
        // Turns the map from deleteMenuById into a boolean. Any result without success true
        // becomes a KDBizException that carries the result's message. A missing menu still returns
        // true, because deleteMenuById reports it as success.
        Map<String, Object> result = deleteMenuById(menuId, bizAppId);
        if (result.containsKey("success") && (Boolean) result.get("success")) {
            return true;
        }
        throw new KDBizException(String.valueOf(result.get("message")));
    }

    /**
     * When the app belongs to the current ISV, removes the menu from it. Otherwise it finds or
     * creates the current ISV's extension app and hides the menu there by setting visible to "0",
     * leaving the original app unchanged. Returns the app save result as soon as the menu is
     * handled. If the app or menu is not found, it returns success and offline both true and logs
     * an error.
     */
    public static Map<String, Object> deleteMenuById(final String menuId, final String bizAppId) {
        Map<String, Object> result = new HashMap<>(16);
        AppMetadata metadata = AppMetaServiceHelper.loadAppMetadataById(bizAppId, false);
        if (metadata != null) {
            if (metadata.getIsv().equals(GenMetaDataHelper.getCurrentIsv())) {
                for (int j = 0; j < metadata.getAppMenus().size(); j++) {
                    AppMenuElement menu = metadata.getAppMenus().get(j);
                    if (menuId.equalsIgnoreCase(menu.getId())) {
                        // Returning right after remove stops the loop from going on over the
                        // shortened list.
                        metadata.getAppMenus().remove(menu);
                        return AppMetaServiceHelper.save(metadata);
                    }
                }
            } else {
                // The extension app is looked up under bizAppId, or created from the deepest app
                // in its tree; the app's cloud id is passed for the new app's number and industry.
                String extBizAppId = getOrCreateExtAppId(metadata.getBizCloudID(), bizAppId);
                metadata = AppMetaServiceHelper.loadAppMetadataById(extBizAppId, false);
                for (int j = 0; j < metadata.getAppMenus().size(); j++) {
                    AppMenuElement menu = metadata.getAppMenus().get(j);
                    if (menuId.equalsIgnoreCase(menu.getId())) {
                        menu.setVisible("0");
                        return AppMetaServiceHelper.save(metadata);
                    }
                }
            }
        }
        // Reached when the app is missing or no menu id matches, ignoring case, in the app or
        // extension that was searched.
        result.put("success", Boolean.TRUE);
        result.put("offline", Boolean.TRUE);
        result.put("message", ResManager.loadKDString("菜单已不存在。", "GenMetaDataHelper_12", "hrmp-hrptmc-business", new Object[0]));

        log.error("菜单已不存在，删除应用下的菜单失败，参数为menuId：{}，bizAppId：{}", menuId, bizAppId);

        return result;
    }

    /**
     * Creates and saves a bos_devportal_bizapp record that extends bizAppId, then returns the new
     * id. It copies the parent's fields except id, isv and dynamic localized fields, and
     * multilingual text fields are copied as their current-locale value. Returns null when the
     * parent cannot be loaded or the save returns no keys.
     */
    public static String createExtendApp(String bizCloudId, String bizAppId) {
        DynamicObject appObj = BusinessDataServiceHelper.loadSingleFromCache(bizAppId, "bos_devportal_bizapp");
        DynamicObject extendAppObj = BusinessDataServiceHelper.newDynamicObject("bos_devportal_bizapp");
        if (appObj != null) {
            DataEntityPropertyCollection props = appObj.getDataEntityType().getProperties();
            for (IDataEntityProperty prop : props) {
                String key = prop.getName();
                if ("isv".equals(key) || "id".equals(key)) {
                    continue;
                }
                if (prop instanceof DynamicLocaleProperty) {
                    // 本地化字段不复制
                    continue;
                }
                if (prop instanceof MuliLangTextProp) {
                    OrmLocaleValue localValue = (OrmLocaleValue) prop.getValue(appObj);
                    Object val = localValue.getLocaleValue();
                    extendAppObj.set(key, val);
                    continue;
                }
                Object val = prop.getValue(appObj);
                extendAppObj.set(key, val);
            }
            // The new path is the parent's path followed by the parent id. A parent path ",A"
            // loses its leading comma and becomes "A,B" for bizAppId B. A blank parent path gives
            // just "B".
            String parentInheritPath = appObj.getString("inheritpath");
            String inheritPath = "";
            if (StringUtils.isNotBlank(parentInheritPath)) {
                if (parentInheritPath.startsWith(",")) {
                    parentInheritPath = parentInheritPath.substring(1);
                }
                inheritPath = parentInheritPath + "," + bizAppId;
            } else {
                inheritPath = bizAppId;
            }
            extendAppObj.set("inheritpath", inheritPath);
            // The number is derived from the parent's number in two steps, extended and then
            // suffixed with _ext under the cloud, and is lowercased before it is stored.
            String number = AppReader.getAppNumberById(bizAppId);
            number = AppUtils.autoExtendedNumber(number);
            number = AppUtils.autoAppNumber(bizCloudId, number, "_ext");
            extendAppObj.set("number", number.toLowerCase());
            extendAppObj.set("type", "2");
            extendAppObj.set("parentid", bizAppId);
            // masterid is the parent's masterid when set, otherwise the parent itself, so each
            // extension in a chain carries the id of the app at its start.
            String masterId = bizAppId;
            if (StringUtils.isNotBlank(appObj.getString("masterid"))) {
                masterId = appObj.getString("masterid");
            }
            extendAppObj.set("masterid", masterId);
            // 设置应用分类
            if (StringUtils.isNotBlank(bizCloudId)) {
                // Only the cloud's industry field is loaded. When the cloud cannot be loaded, the
                // new app gets no industry.
                DynamicObject cloudIndustry = BusinessDataServiceHelper.loadSingleFromCache(bizCloudId,
                        "bos_devportal_bizcloud", "industry");
                if (cloudIndustry != null) {
                    String cloudIndustryId = cloudIndustry.get("industry_id").toString();
                    extendAppObj.set("industry", cloudIndustryId);
                }
            }
            // The new app belongs to the current ISV, which is the isv value getOrCreateExtAppId
            // filters on when it looks for the app next time.
            extendAppObj.set("isv", getCurrentIsv());
            Object[] pks = SaveServiceHelper.save(new DynamicObject[]{extendAppObj});
            if (pks != null && pks.length > 0) {
                // The first returned element is read as a DynamicObject to get the saved id.
                return ((DynamicObject) pks[0]).getString("id");
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * 根据实体mete中选中的发布范围信息和配置字段中是否勾选的应用信息，删除应用
     *
     * @param metaNumber 实体mete编号
     * @param appId      应用id
     * @return
     */
    public static boolean deletePublishApps(String metaNumber, String appId) {
        // Removes the apps named by appId from the first entity item's publish range and saves the
        // change. When the metadata belongs to the current ISV, the change is saved on the
        // metadata itself. Otherwise it goes to the extension metadata. Returns true when the save
        // succeeds or no metadata exists, and throws KDBizException with the save message
        // otherwise.
        Map<String, Object> lastestMetadata = MetadataDao.loadDesignerMetadata(getMetaIdByNumber(metaNumber));
        String offlineAppId = appId;

        Map map;
        String editMetaName;
        if (lastestMetadata != null) {
            Map<String, Object> entitymeta = (Map) lastestMetadata.get("entitymeta");
            if (entitymeta != null) {
                ArrayList<Map<String, Object>> items = (ArrayList) entitymeta.get("Items");
                if (items != null && items.size() > 0) {

                    map = items.get(0);
                    if (map != null) {
                        // The fixed id compared here is the same one editMetadata skips; for it
                        // the publish range is left unchanged.
                        if (!appId.equals("2VKJ94YEM7AU")) {
                            // 取出需要删的应用
                            List<String> appIds = getAppIds(appId);
                            Map permissionDimension = (Map) map.get("PermissionDimension");
                            // 取出所有发布范围
                            String publishApps = permissionDimension == null ? null : (String) permissionDimension.get("PublishApps");
                            if (StringUtils.isNotEmpty(publishApps)) {
                                // 转成list对象 去除要删除的应用
                                List<String> arrayList = SerializationUtils.fromJsonStringToList(publishApps, String.class);
                                arrayList.removeAll(appIds);
                                permissionDimension.put("PublishApps", SerializationUtils.toJsonString(arrayList));
                                // appId is set to the JSON of the remaining ids, so a new extension
                                // below gets exactly these ids. For example, range ["a","b","c"]
                                // minus b gives ["a","c"].
                                appId = SerializationUtils.toJsonString(arrayList);
                            }
                        }
                    }
                }
            }
            // 编辑报表元数据
            log.info("编辑报表元数据 editMeta ");
            Map<String, Object> formMeta = (Map) lastestMetadata.get("formmeta");
            String metaIsv = (String) formMeta.get("Isv");
            // Form metadata owned by another ISV is not saved directly. The change goes to the
            // current ISV's extension metadata, whose number comes from
            // DevportalUtil.autoIsvNumber.
            if (!metaIsv.equals(getCurrentIsv())) {
                String extMetaNumber = DevportalUtil.autoIsvNumber(metaNumber);
                boolean extMetaExist = isMetaExist(extMetaNumber);
                if (extMetaExist) {
                    editMetaName = (String) formMeta.get("Name");
                    // An existing extension keeps its own range less the apps taken offline.
                    if (!offlineAppId.equals("2VKJ94YEM7AU")) {
                        Set<String> extApps = getEntityMetaPublishApps(extMetaNumber);
                        extApps.removeAll(getAppIds(offlineAppId));
                        appId = SerializationUtils.toJsonString(extApps);
                    }
                    map = editMetadata(extMetaNumber, editMetaName, appId, false);
                } else {
                    // A new extension page is placed in the app from getOrCreateExtBizAppId, with
                    // the base metadata id as its parent and the fixed business unit id passed
                    // here.
                    String bizAppId = getOrCreateExtBizAppId();
                    String parentId = getMetaIdByNumber(metaNumber);
                    map = createExtMetaAndSave(extMetaNumber, (String) formMeta.get("Name"),
                            (String) formMeta.get("ModelType"), parentId, "2X2B7629C+X1",
                            bizAppId, appId);
                }
            } else {
                MetaDataUtil metaDataUtil = new MetaDataUtil();
                map = metaDataUtil.save(lastestMetadata);
            }
            // Both branches leave a result map in map; only an explicit success true counts as
            // success.
            if (map.containsKey("success") && (Boolean) map.get("success")) {
                return true;
            }
            throw new KDBizException(String.valueOf(map.get("message")));
        }
        return true;
    }

    /**
     * Returns the current ISV's extension app for the fixed app id in appId, creating it when
     * needed, with the fixed cloud id in cloudId. A blank result means no extension app
     * could be found or created, and it is reported as missing developer rights.
     */
    public static String getOrCreateExtBizAppId() {
        String cloudId = "0PEIU203SX4Y";
        String appId = "2VKJ94YEM7AU";
        String extAppId = getOrCreateExtAppId(cloudId, appId);
        if (StringUtils.isEmpty(extAppId)) {
            throw new KDBizException(ResManager.loadKDString("没有开发商权限，请使用超级管理员在系统管理中设置开发商标识。", "HRReportPublishMenuService_1", "hrmp-hrptmc-business", new Object[0]));
        }
        return extAppId;
    }

    /**
     * Looks for apps whose inheritpath contains appId and whose isv is the current ISV, and
     * returns the deepest one. If there is none, it takes the deepest app of any ISV in that tree,
     * or appId itself, and creates a new extension of it through createExtendApp.
     */
    public static String getOrCreateExtAppId(String cloudId, String appId) {
        String currentIsv = getCurrentIsv();
        // 取xx应用下面的二开应用
        QFilter inheritPathFilter = new QFilter("inheritpath", "like", "%" + appId + "%");
        QFilter isvFilter = new QFilter("isv", "=", currentIsv);
        String selProp = "id,isv,number,inheritpath";
        DynamicObject[] appObjs = BusinessDataServiceHelper.load("bos_devportal_bizapp", selProp,
                new QFilter[]{inheritPathFilter, isvFilter});
        if (appObjs != null && appObjs.length > 0) {
            DynamicObject extAppDy = getExtAppDeepest(appObjs);
            if (extAppDy != null) {
                return extAppDy.getString("id");
            }
        }
        // 当前应用下面没有二开应用 尝试着获取当前应用树中的二开应用,且树的最深度应用
        DynamicObject[] allExtAppObjs = BusinessDataServiceHelper.load("bos_devportal_bizapp", selProp,
                new QFilter[]{inheritPathFilter});
        // Defaults to appId, so when no app in the tree exists the extension is made directly from
        // the given app.
        String toExtAppId = appId; // 被扩展的应用id
        if (allExtAppObjs != null && allExtAppObjs.length > 0) {
            DynamicObject deepestApp = getExtAppDeepest(allExtAppObjs);
            if (deepestApp != null && StringUtils.isNotBlank(deepestApp.getString("id"))) {
                toExtAppId = deepestApp.getString("id");
            }
        }
        return createExtendApp(cloudId, toExtAppId);
    }

    /**
     * Picks the app with the longest inheritpath string, counting blank as length 0; on a tie the
     * first one found is kept. With paths "A", "A,B" and "A,C", the app with "A,B" wins, since
     * both longer paths have length 3. Returns null only for an empty array.
     */
    private static DynamicObject getExtAppDeepest(DynamicObject[] appObjs) {
        DynamicObject deepest = null;
        int maxLen = -1;
        int len = 0;
        for (DynamicObject obj : appObjs) {
            String inheritPath = obj.getString("inheritpath");
            len = StringUtils.isBlank(inheritPath) ? 0 : inheritPath.length();
            if (len > maxLen) {
                maxLen = len;
                deepest = obj;
            }
        }
        return deepest;
    }

    /**
     * Text wrapped in [ and ] is read as a JSON string array, and any other text is one id; each
     * id is replaced by its master id. For example, ["x","y"] gives the masters of x and y.
     */
    public static List<String> getAppIds(String appId) {
        List<String> appIds = new ArrayList<>();
        if (appId.startsWith("[") && appId.endsWith("]")) {
            SerializationUtils.fromJsonStringToList(appId, String.class).forEach(id -> appIds.add(getOriAppId(id)));
        } else {
            appIds.add(getOriAppId(appId));
        }
        return appIds;
    }

    /**
     * Returns the app's masterid, or appId itself when the app is not found or its masterid is
     * empty.
     */
    protected static String getOriAppId(String appId) {
        DynamicObject appObj = BusinessDataServiceHelper.loadSingle("bos_devportal_bizapp", "masterid", new QFilter[]{
                new QFilter("id", "=", appId)});
        if (appObj != null) {
            return StringUtils.isEmpty(appObj.getString("masterid")) ? appId : appObj.getString("masterid");
        } else {
            return appId;
        }
    }

    /**
     * An empty number returns false without a lookup. Any other number is lowercased, which
     * matches the lowercase-only rule of PATTERN, and the result of checkNumber is returned as is.
     */
    public static boolean isMetaExist(String metaNumber) {
        if (StringUtils.isEmpty(metaNumber)) {
            return false;
        }
        MetaDataUtil metaDataUtil = new MetaDataUtil();
        return metaDataUtil.checkNumber(metaNumber.toLowerCase());
    }

    /**
     * 获取实体元数据上的发布范围
     *
     * @param metaNumber
     * @return
     */
    public static Set<String> getEntityMetaPublishApps(String metaNumber) {
        Map<String, Object> content = MetadataDao.loadDesignerMetadata(getMetaIdByNumber(metaNumber));
        return getEntityMetaPublishApps(content);
    }

    /**
     * 获取实体元数据上的发布范围
     *
     * @param content
     * @return
     */
    public static Set<String> getEntityMetaPublishApps(Map<String, Object> content) {
        // Reads PublishApps of the first entity item as a JSON string array and returns it as a
        // set, so duplicate ids collapse. Returns an empty set when there is no entity meta, no
        // items, no PermissionDimension on the first item, or an empty PublishApps value.
        Map<String, Object> entityMeta = (Map<String, Object>) content.get("entitymeta");
        if (entityMeta != null) {
            ArrayList<Map<String, Object>> items = (ArrayList<Map<String, Object>>) entityMeta.get("Items");
            if (items != null && items.size() > 0) {
                Map<String, Object> map = items.get(0);
                Map<String, Object> permissionDimension = (Map<String, Object>) map.get("PermissionDimension");
                String publishApps = permissionDimension == null ? null : (String) permissionDimension.get("PublishApps");
                if (StringUtils.isNotEmpty(publishApps)) {
                    return new HashSet<>(SerializationUtils.fromJsonStringToList(publishApps, String.class));
                }
            }
        }
        return new HashSet<>();
    }

    /**
     * 将实体元数据的发布范围设置为传入的appId
     *
     * @param permissionDimension
     * @param appId
     */
    protected static void handlePublishApps(Map<String, Object> permissionDimension, String appId) {
        handlePublishApps(permissionDimension, appId, false);
    }

    /**
     * 报表发布应用范围处理。<br>
     * isAdd为false，将报表发布范围设置为传入的appId；否则则是在报表发布范围的基础上进行新增，默认不会删除已经存在的appId。
     *
     * @param permissionDimension
     * @param appId
     * @param isAdd
     */
    protected static void handlePublishApps(Map<String, Object> permissionDimension, String appId, boolean isAdd) {
        // appId goes through getAppIds, so a JSON array sets or adds several ids at once, each
        // stored as its master id. With isAdd true, an existing range ["a"] and appId
        // b whose master is m, the range becomes ["a","m"]. With isAdd true and an empty current
        // range, nothing is written.
        List<String> appIds = getAppIds(appId);
        if (!isAdd) {
            permissionDimension.put("PublishApps", SerializationUtils.toJsonString(appIds));
        } else {
            String publishApps = (String) permissionDimension.get("PublishApps");
            if (StringUtils.isNotEmpty(publishApps)) {
                List<String> arrayList = SerializationUtils.fromJsonStringToList(publishApps, String.class);
                arrayList.addAll(appIds);
                permissionDimension.put("PublishApps", SerializationUtils.toJsonString(arrayList));
            }
        }
    }

    /**
     * 权限项中仅保留两个指定的权限项。
     *
     * @param permissionItems
     */
    protected static void handlePermissionItems(List<Map<String, Object>> permissionItems) {

        // Null or empty lists are left alone. Every item whose ItemId is neither of the two listed
        // ids is removed in place, so the caller's own list is changed.
        if (CollectionUtils.isNotEmpty(permissionItems)) {
            permissionItems.removeIf(permMap -> {
                if (!"47150e89000000ac".equals(permMap.get("ItemId")) && !"4730fc9f000004ae".equals(permMap.get("ItemId"))) {
                    return true;
                }
                return false;
            });
        }
    }

}
