/*
 * Publishes a report-design record as generated form metadata plus menu entries, and takes it
 * offline again. A caller first runs genDataMeta (directly, or through publishAppMeta,
 * doingPublish or publishWorkMeta) to create or edit the metadata under a business app that
 * depends on the current developer identifier. Next, publish places a menu node under the app or
 * menu picked in the choose-menu form. Then saveRptMenuInfo writes rows to hrptmc_publishmenu and
 * sets status flags on hrptmc_reportmanage. The offline methods reverse this: status fields use
 * "A" for published and "B" for offline, and appsrc "0" marks app-menu rows while "1" marks
 * workbench rows.
 */
package kd.hr.hrptmc.business.publish;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.RefObject;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.devportal.common.util.AppUtils;
import kd.bos.devportal.util.DevportalUtil;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.business.entity.AppMenuInfo;
import kd.hr.hrptmc.business.repdesign.ReportManageService;
import kd.hr.hrptmc.common.constant.publish.HRPublishConstants;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

/**
 * 报表发布业务类
 *
 */
@SdkPublic(scriptName = "报表发布服务类")
public class HRReportPublishMenuService implements HRPublishConstants {
    private static final Log log = LogFactory.getLog(HRReportPublishMenuService.class);
    /**
     * Number of the generated metadata. It is also the form number on every menu built by
     * genAppMenuInfo and is checked by checkNumberAndName.
     */
    private final String metaNumber;
    /**
     * Display name used both as the metadata name and as the menu and form name of published
     * menus.
     */
    private final String metaName;

    /**
     * Both values are fixed for the life of the instance and every instance method reads them, so
     * genDataMeta and doingPublish build a fresh service from the operation's number and name
     * variables.
     */
    public HRReportPublishMenuService(String metaNumber, String metaName) {
        this.metaNumber = metaNumber;
        this.metaName = metaName;
    }

    /**
     * Returns a user-facing message, or null when saving may continue. Name and number validation
     * runs first. The metadata-exists check applies only when no hrptmc_reportmanage row has this
     * id, so a new report cannot take a number already held by metadata, while an existing report
     * keeps its own. Example: reportId 0 with no stored row and an existing metaNumber gives the
     * "number already exists" message.
     */
    @SdkInternal
    public String checkBeforeSave(long reportId) {
        String msg = checkNumberAndName();
        if (msg != null) {
            return msg;
        }

        // 生成元数据检查元数据number
        if (!this.isReportExistById(reportId) && GenMetaDataHelper.isMetaExist(metaNumber)) {
            return ResManager.loadKDString("您输入的编码已存在元数据。请使用超级用户登录检查相应元数据，或重新输入。",
                    "HRReportPublishMenuService_0", "hrmp-hrptmc-business");
        }
        return null;
    }


    /**
     * 生成元数据
     *
     * @param appId
     * @param bizAppId
     * @return
     */
    private Map<String, Object> newOrEditMeta(String appId, String bizAppId) {
        // Holds the helper's result map; genDataMeta reads its "success", "message" and "formid"
        // entries.
        Map<String, Object> result;
        // With no metadata of this number, a new form is created from fixed model and parent
        // identifiers, owned by bizAppId and published to appId. Otherwise the designer metadata
        // is loaded so that the owning developer stored under formmeta "Isv" can be compared with
        // the current one.
        if (!GenMetaDataHelper.isMetaExist(metaNumber)) {
            log.info("创建报表元数据 newMeta ");
            result = GenMetaDataHelper.createMetaAndSave(metaNumber, metaName, "BaseFormModel", "4MFTGM2NOIB5",
                    "2X2B7629C+X1", bizAppId, appId);
        } else {
            log.info("编辑报表元数据 editMeta ");
            //元数据不属于当前开发商时，需要自动生成扩展元数据
            Map<String, Object> content = MetadataDao.loadDesignerMetadata(GenMetaDataHelper.getMetaIdByNumber(metaNumber));
            Map<String, Object> formMeta = (Map<String, Object>) content.get("formmeta");
            String metaIsv = (String) formMeta.get("Isv");
            String curIsv = AppUtils.getDeveloperInfo();
            //元数据isv和当前开发者信息isv一样 直接编辑元数据
            if (curIsv.equals(metaIsv)) {
                result = GenMetaDataHelper.editMetadata(metaNumber, metaName, appId);
            } else {
                String extMetaNumber = DevportalUtil.autoIsvNumber(metaNumber);
                if (GenMetaDataHelper.isMetaExist(extMetaNumber)) {
                    result = GenMetaDataHelper.editMetadata(extMetaNumber, metaName, appId);
                } else {
                    String parentId = GenMetaDataHelper.getMetaIdByNumber(metaNumber);
                    // A new extension's publish-app list merges the parent's apps with those
                    // derived from appId, removes duplicates while keeping first-seen order, and
                    // serialises the result as a JSON array. Example: parent [A,B] plus [B,C]
                    // becomes [A,B,C].
                    List<String> mergedApps = new ArrayList<>(GenMetaDataHelper.getEntityMetaPublishApps(content));
                    mergedApps.addAll(GenMetaDataHelper.getAppIds(appId));
                    String mergedAppId = SerializationUtils.toJsonString(mergedApps.stream().distinct().collect(Collectors.toList()));
                    // The model type is copied from the parent form so the extension uses the same
                    // model as its base.
                    result = GenMetaDataHelper.createExtMetaAndSave(extMetaNumber, metaName,
                            (String) formMeta.get("ModelType"), parentId, "2X2B7629C+X1", bizAppId, mergedAppId);

                }
            }

        }
        return result;
    }


    /**
     * Reads level, cloudid, appid, menuid, menuid2 and formId from chooseData. Returns a map that
     * starts with success true and switches to false with a message on failure; on success
     * publishToMenu adds menuId and appId. The target app depends on the current developer: the
     * literal identifier checked below publishes straight into appId, a blank identifier fails,
     * and any other identifier uses appId only if it owns that app, else an extension app.
     */
    @SdkInternal
    public Map<String, Object> publish(Map<String, Object> chooseData) {
        Map<String, Object> result = Maps.newHashMapWithExpectedSize(16);

        String currentIsv = GenMetaDataHelper.getCurrentIsv();
        String cloudId = (String) chooseData.get("cloudid");
        String appId = (String) chooseData.get("appid");

        // chooseData.level表示了发布到应用或者菜单节点
        String level = (String) chooseData.get("level");

        result.put("success", true);
        // chooseData中的formId是真正的表单id，用于生成菜单信息

        AppMenuInfo appMenuInfo = this.genAppMenuInfo((String) chooseData.get("formId"));
        if ("kingdee".equals(currentIsv)) {
            appMenuInfo.setBizAppId(appId);
            publishToMenu(chooseData, result, appId, level, appMenuInfo);
        } else {
            if (StringUtils.isBlank(currentIsv)) {
                result.put("success", false);

                result.put("message", ResManager.loadKDString("没有开发商权限，请使用超级管理员在系统管理中设置开发商标识。", "HRReportPublishMenuService_1", "hrmp-hrptmc-business"));
                return result;
            }

            //判断当前appId的应用是不是在开发商产品列表里面，如果在的话，则发布到原来的应用
            QFilter appIdFilter = new QFilter("id", "=", appId);
            QFilter qFilter = new QFilter("isv", "=", currentIsv);
            // Only the isv field is loaded, because any returned row already proves the chosen app
            // belongs to the current developer.
            DynamicObject[] appObjs = BusinessDataServiceHelper.load("bos_devportal_bizapp", "isv", new QFilter[]{appIdFilter, qFilter});
            if (appObjs != null && appObjs.length > 0) {
                appMenuInfo.setBizAppId(appId);
                publishToMenu(chooseData, result, appId, level, appMenuInfo);
            } else {
                //发布的应用不属于当前开发商，则需要生成扩展应用才能发布到菜单
                String extendAppId = GenMetaDataHelper.getOrCreateExtAppId(cloudId, appId);
                if (extendAppId != null) {
                    appMenuInfo.setBizAppId(extendAppId);
                    publishToMenu(chooseData, result, extendAppId, level, appMenuInfo);
                } else {

                    result.put("success", false);
                    result.put("message", ResManager.loadKDString("没有开发商权限，请使用超级管理员在系统管理中设置开发商标识。", "HRReportPublishMenuService_1", "hrmp-hrptmc-business"));
                }
            }
        }
        return result;
    }

    /**
     * Chooses the parent node from level: "appnode" puts the menu at the app root (parent =
     * appId), "firmenunode" under chooseData menuid, and "secmenunode" under menuid2. Any other
     * level, including null, creates nothing and marks the result failed. The appId written to the
     * result is the app actually used, possibly an extension id, so saveRptMenuInfo records that
     * id.
     */
    private void publishToMenu(Map<String, Object> chooseData, Map<String, Object> result, String appId, String level, AppMenuInfo appMenuInfo) {
        String newMenuId;
        appMenuInfo.setBizAppId(appId);
        // 发布应用根节点下
        if ("appnode".equals(level)) {
            appMenuInfo.setParentNodeId(appId);
            newMenuId = GenMetaDataHelper.createAppMenuAndSave(appMenuInfo);
            result.put("menuId", newMenuId);
            result.put("appId", appId);
            // 发布菜单一级节点下
        } else if ("firmenunode".equals(level)) {
            appMenuInfo.setParentNodeId((String) chooseData.get("menuid"));
            newMenuId = GenMetaDataHelper.createAppMenuAndSave(appMenuInfo);
            result.put("menuId", newMenuId);
            result.put("appId", appId);
            // 发布菜单二级节点下
        } else if ("secmenunode".equals(level)) {
            appMenuInfo.setParentNodeId((String) chooseData.get("menuid2"));
            newMenuId = GenMetaDataHelper.createAppMenuAndSave(appMenuInfo);
            result.put("menuId", newMenuId);
            result.put("appId", appId);
        } else {
            result.put("success", false);
            result.put("message", ResManager.loadKDString("请选择应用或菜单节点。", "HRReportPublishMenuService_2", "hrmp-hrptmc-business"));
        }
    }

    /**
     * menuid 和 bizAppId 唯一锁定一个菜单
     *
     * @param menuId
     * @param bizAppId
     */
    @Deprecated
    @SdkInternal
    public static Map<String, Object> offline(String menuId, String bizAppId) {
        // Passes straight to GenMetaDataHelper.deleteMenuById and returns its result map
        // unchanged.
        return GenMetaDataHelper.deleteMenuById(menuId, bizAppId);
    }

    /**
     * menuid 和 bizAppId 唯一锁定一个菜单
     *
     * @param metaNumber
     * @param menuId
     * @param bizAppId
     */
    @SdkInternal
    public static boolean offlineRpt(String metaNumber, String menuId, String bizAppId) throws KDBizException {
        // Deletes the menu first. The report metadata's publish entry for bizAppId is removed only
        // when that deletion returned true, because && short-circuits; a false from either step
        // gives false.
        return GenMetaDataHelper.deleteMenu(menuId, bizAppId) &&
                GenMetaDataHelper.deletePublishApps(metaNumber, bizAppId);
    }

    /**
     * menuid 和 bizAppId 唯一锁定一个菜单
     *
     * @param metaNumber
     * @param menuId
     * @param bizAppId
     */
    public static boolean offlineRptMeta(String metaNumber, String menuId, String bizAppId) throws KDBizException {
        // Runs the same two steps as offlineRpt; offlineAppMeta calls this method once per
        // app-menu row.
        return GenMetaDataHelper.deleteMenu(menuId, bizAppId) &&
                GenMetaDataHelper.deletePublishApps(metaNumber, bizAppId);
    }

    /**
     * 下线工作台报表元数据
     *
     * @param rptManageId
     * @param rptNumber
     */
    public static boolean offlineWorkMeta(long rptManageId, String rptNumber) {

        // Collects menuapp from every workbench row (appsrc "1") of the report and removes the
        // metadata's publish entries for all of them in one call. The app ids are passed as a JSON
        // array string, the same shape saveRptMenuInfo accepts. The menu rows themselves stay in
        // place; offlineWorkMenu deletes them.
        HRBaseServiceHelper menuHelper = new HRBaseServiceHelper("hrptmc_publishmenu");
        QFilter[] qFilters = new QFilter[]{new QFilter("reportmanage", "=", rptManageId), new QFilter("appsrc", "=", "1")};
        DynamicObject[] menuDys = menuHelper.query("id,menuapp", qFilters);
        if (menuDys != null) {
            List<String> appIds = Arrays.stream(menuDys).map(menuDy -> menuDy.getString("menuapp")).collect(Collectors.toList());
            // An empty result still reaches deletePublishApps as an empty JSON array; only a null
            // query result skips the call and returns true.
            return GenMetaDataHelper.deletePublishApps(rptNumber, SerializationUtils.toJsonString(appIds));
        }

        return true;
    }

    /**
     * 下线工作台报表菜单
     *
     * @param rptManageId
     */
    public static void offlineWorkMenu(long rptManageId) {

        // Does nothing when the report row is missing. Otherwise it removes every workbench menu
        // row of the report and then sets publishworkstatus to "B".
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hrptmc_reportmanage");
        DynamicObject reportDy = helper.queryOne("id,name,number,publishworkstatus", rptManageId);
        if (reportDy != null) {
            HRBaseServiceHelper menuHelper = new HRBaseServiceHelper("hrptmc_publishmenu");
            QFilter[] qFilters = new QFilter[]{new QFilter("reportmanage", "=", rptManageId), new QFilter("appsrc", "=", "1")};
            DynamicObject[] menuDys = menuHelper.query("id,menuapp", qFilters);
            if (menuDys != null) {
                // Deletes with the same filters as the query, so exactly the rows just read are
                // removed before the status is saved.
                menuHelper.deleteByFilter(qFilters);

                reportDy.set("publishworkstatus", "B");
                helper.saveOne(reportDy);
            }
        }
    }

    @SdkInternal
    public String checkNumberAndName() {
        StringBuilder errorMsg = GenMetaDataHelper.validateNameAndNumber(metaNumber, metaName);
        String msg = errorMsg.toString();
        if (StringUtils.isNotBlank(msg)) {
            return msg;
        }
        return null;
    }

    /**
     * 检查报表是否已存在
     *
     * @param reportId
     * @return
     */
    private boolean isReportExistById(long reportId) {

        // Checks existence by primary key alone, with no status condition.
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hrptmc_reportmanage");
        QFilter qFilter = new QFilter("id", "=", reportId);
        return helper.isExists(qFilter);
    }

    @SdkInternal
    public static void showChooseMenuForm(IFormView formView, String pluginName, String callBackId, String number, String name, String rptManageId) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setCustomParam("number", number);
        showParameter.setCustomParam("name", name);
        showParameter.setCustomParam("rptManageId", rptManageId);
        showParameter.setFormId("hrptmc_choosepublishmenu");
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setCloseCallBack(new CloseCallBack(pluginName, callBackId));
        formView.showForm(showParameter);
    }

    @Deprecated
    @SdkInternal
    public static void publishClosedCallBack(IFormView formView, ClosedCallBackEvent callBackEvent) {
        // A null return value, such as when the form is closed without a choice, does nothing.
        // Otherwise the choice becomes option variables of the "publish" operation on the same
        // view.
        Map<String, Object> returnData = (Map<String, Object>) callBackEvent.getReturnData();
        if (returnData != null) {
            OperateOption publishOperate = createPublishOperateOption(returnData);

            formView.invokeOperation("publish", publishOperate);
        }
    }

    @SdkInternal
    public static OperateOption createPublishOperateOption(Map<String, Object> returnData) {
        // The isChoosePublishMenu variable is the one doingPublish and publishAppMeta test for
        // presence; without it they return false and publish nothing. Every other value is cast to
        // String, so a non-string value in returnData throws ClassCastException here.
        OperateOption publishOperate = OperateOption.create();
        publishOperate.setVariableValue("isChoosePublishMenu", "true");
        publishOperate.setVariableValue("level", (String) returnData.get("level"));
        publishOperate.setVariableValue("cloudid", (String) returnData.get("cloudid"));
        publishOperate.setVariableValue("appid", (String) returnData.get("appid"));
        publishOperate.setVariableValue("menuid", (String) returnData.get("menuid"));
        publishOperate.setVariableValue("menuid2", (String) returnData.get("menuid2"));
        publishOperate.setVariableValue("name", (String) returnData.get("name"));
        publishOperate.setVariableValue("number", (String) returnData.get("number"));
        publishOperate.setVariableValue("rptManageId", (String) returnData.get("rptManageId"));
        return publishOperate;
    }


    /**
     * 保存HR报表发布后生成的菜单信息
     *
     * @param publishMetaResult
     * @param reportManageId
     * @return
     */
    public static boolean saveRptMenuInfo(Map<String, Object> publishMetaResult, long reportManageId) {

        // One creator, modifier and timestamp are shared by every row saved in this call.
        long currUserId = RequestContext.get().getCurrUserId();
        Date date = new Date();
        HRBaseServiceHelper menuHelper = new HRBaseServiceHelper("hrptmc_publishmenu");
        String appIdStr = (String) publishMetaResult.get("appId");
        List<String> appIds = new ArrayList<>();
        // appId may be a JSON array string or a single id. Example: "[a,b]" yields two menu rows
        // for the same menu, while "a" yields one row.
        if (appIdStr.startsWith("[") && appIdStr.endsWith("]")) {
            appIds = SerializationUtils.fromJsonStringToList(appIdStr, String.class);
        } else {
            appIds.add(appIdStr);
        }
        DynamicObjectCollection publishMenuDys = new DynamicObjectCollection();
        for (String appId : appIds) {
            DynamicObject publishMenuDy = menuHelper.generateEmptyDynamicObject();
            // A missing menuId is stored as a single space, and a missing appsrc defaults to "0"
            // (app menu).
            publishMenuDy.set("menu", publishMetaResult.getOrDefault("menuId", " "));
            publishMenuDy.set("menuapp", appId);
            publishMenuDy.set("appsrc", publishMetaResult.getOrDefault("appsrc", "0"));
            publishMenuDy.set("reportmanage", reportManageId);
            publishMenuDy.set("creator", currUserId);
            publishMenuDy.set("createtime", date);
            publishMenuDy.set("modifier", currUserId);
            publishMenuDy.set("modifytime", date);

            publishMenuDys.add(publishMenuDy);
        }

        HRBaseServiceHelper rptHelper = new HRBaseServiceHelper("hrptmc_reportmanage");
        DynamicObject reportManageDy = rptHelper.queryOne("id,publishstatus,publishworkstatus", reportManageId);

        // appsrc "1" marks workbench publishing through publishworkstatus; any other value marks
        // app publishing through publishstatus.
        if ("1".equals(publishMetaResult.getOrDefault("appsrc", "0"))) {
            reportManageDy.set("publishworkstatus", "A");
        } else {
            reportManageDy.set("publishstatus", "A");
        }

        boolean isSaved = true;
        // TX.requiresNew opens its own transaction, so the menu rows and the status change commit
        // or roll back together. On any exception the transaction is marked for rollback, the
        // error is logged and false is returned; the finally block always closes the handle.
        TXHandle txHandle = TX.requiresNew();

        try {
            menuHelper.save(publishMenuDys);
            rptHelper.saveOne(reportManageDy);
        } catch (Exception exception) {
            isSaved = false;
            txHandle.markRollback();
            log.error("保存HR报表菜单信息失败。", exception);
        } finally {
            txHandle.close();
        }
        return isSaved;
    }

    /**
     * 生成或者修改元数据
     *
     * @param op
     * @return
     */
    public static Map<String, Object> genDataMeta(IFormView view, BeforeDoOperationEventArgs args, AbstractOperate op) {
        // Builds a service from the operation's number and name variables and then picks the
        // business app. The built-in app id is the default for the literal developer identifier,
        // other developers get an extension of it, and a blank identifier fails. Every failure
        // shows an error, cancels args when given and returns null, so a null result means the
        // user has already been told.
        HRReportPublishMenuService service = new HRReportPublishMenuService(op.getOption().getVariableValue("number"), op.getOption().getVariableValue("name"));

        String currentIsv = GenMetaDataHelper.getCurrentIsv();
        //默认使用应用 2VKJ94YEM7AU，非金蝶开发商使用其扩展应用
        String bizAppId = "2VKJ94YEM7AU";
        if (StringUtils.isBlank(currentIsv)) {
            view.showErrorNotification(ResManager.loadKDString("没有开发商权限，请使用超级管理员在系统管理中设置开发商标识。", "HRReportPublishMenuService_4", "hrmp-hrptmc-business"));
            if (args != null) {
                args.setCancel(true);
            }
            return null;
        }

        if (!"kingdee".equals(currentIsv)) {
            //发布的应用是金蝶的应用，则需要生成扩展应用才能发布
            String extendAppId = GenMetaDataHelper.getOrCreateExtAppId("0PEIU203SX4Y", "2VKJ94YEM7AU");
            if (extendAppId == null) {
                view.showErrorNotification(ResManager.loadKDString("没有开发商权限，请使用超级管理员在系统管理中设置开发商标识。", "HRReportPublishMenuService_4", "hrmp-hrptmc-business"));
                if (args != null) {
                    args.setCancel(true);
                }
                return null;

            }
            bizAppId = extendAppId;
        }

        Map<String, Object> createMetaResult = service.newOrEditMeta(op.getOption().getVariableValue("appid"), bizAppId);
        // A result without a "success" key counts as success; only an explicit false cancels. A
        // missing or empty message falls back to the generic load-failure text.
        if (createMetaResult.containsKey("success") && !(boolean) createMetaResult.get("success")) {
            if (args != null) {
                args.setCancel(true);
            }
            String errMsg = (String) createMetaResult.get("message");
            view.showErrorNotification(!StringUtils.isEmpty(errMsg) ?
                    errMsg : ResManager.loadKDString("报表加载失败，请联系管理员。", "HRReportPublishMenuService_4", "hrmp-hrptmc-business"));

            log.error("Save metadata failed!Result:{}", createMetaResult);
            return null;
        }
        return createMetaResult;
    }


    /**
     * 选择菜单发布
     *
     * @param view
     * @param args
     * @param op
     * @return
     */
    @Deprecated
    @SdkInternal
    public static boolean doingPublish(IFormView view, BeforeDoOperationEventArgs args, AbstractOperate op) {
        // 区分选择菜单发布
        if (op.getOption().tryGetVariableValue("isChoosePublishMenu", new RefObject<String>())) {
            // Runs only when the isChoosePublishMenu variable is present, whatever its value. It
            // creates or edits the metadata, publishes a menu using the formid from that result,
            // and then saves the menu rows. rptManageId is parsed as a long, so a non-numeric
            // value throws NumberFormatException.
            Map<String, Object> createMetaResult = genDataMeta(view, args, op);
            if (null == createMetaResult) {
                return false;
            }

            // 插件的返回数据
            Map<String, Object> chooseData = Maps.newHashMapWithExpectedSize(16);
            chooseData.put("level", op.getOption().getVariableValue("level"));
            chooseData.put("cloudid", op.getOption().getVariableValue("cloudid"));
            chooseData.put("appid", op.getOption().getVariableValue("appid"));
            chooseData.put("menuid", op.getOption().getVariableValue("menuid"));
            chooseData.put("menuid2", op.getOption().getVariableValue("menuid2"));

            HRReportPublishMenuService service = new HRReportPublishMenuService(op.getOption().getVariableValue("number"), op.getOption().getVariableValue("name"));
            chooseData.put("formId", createMetaResult.get("formid"));
            Map<String, Object> publishMetaResult = service.publish(chooseData);

            // createMetaResult must carry a non-null true success. publishMetaResult always has
            // success, because publish sets it on every path.
            if (null != createMetaResult.get("success") &&
                    (boolean) createMetaResult.get("success") &&
                    (boolean) publishMetaResult.get("success")
            ) {
                // 保存发布后获取的信息
                if (HRReportPublishMenuService.saveRptMenuInfo(publishMetaResult, Long.parseLong(op.getOption().getVariableValue("rptManageId")))) {
                    // 发布成功，弹出提醒框
                    view.showSuccessNotification(ResManager.loadKDString("发布成功。", "HRReportPublishMenuService_3", "hrmp-hrptmc-business"));
                    return true;
                } else {

                    // Saving failed after the menu had already been created; the operation is
                    // cancelled and a generic failure is shown.
                    view.showErrorNotification(ResManager.loadKDString("报表发布失败，请联系管理员。", "HRReportPublishMenuService_5", "hrmp-hrptmc-business"));
                    if (args != null) {
                        args.setCancel(true);
                    }
                    return false;
                }
            } else {
                if (args != null) {
                    args.setCancel(true);
                }
                String errMsg = (String) publishMetaResult.get("message");

                view.showErrorNotification(!StringUtils.isEmpty(errMsg) ?
                        errMsg : ResManager.loadKDString("报表发布失败，请联系管理员。", "HRReportPublishMenuService_5", "hrmp-hrptmc-business"));
                return false;
            }
        }
        return false;
    }


    /**
     * 云原生应用选择菜单发布
     *
     * @param view
     * @param args
     * @param op
     * @return
     */
    public static boolean publishAppMeta(IFormView view, BeforeDoOperationEventArgs args, AbstractOperate op, Map<String, Object> publishMetaResult) {
        // 区分选择菜单发布
        if (op.getOption().tryGetVariableValue("isChoosePublishMenu", new RefObject<String>())) {
            // Follows the same steps as doingPublish, but copies the publish result into the
            // caller's map instead of saving menu rows. That map then has the "menuId", "appId"
            // and "success" keys that saveRptMenuInfo reads.
            Map<String, Object> createMetaResult = genDataMeta(view, args, op);
            if (null == createMetaResult) {
                return false;
            }

            // 插件的返回数据
            Map<String, Object> chooseData = Maps.newHashMapWithExpectedSize(16);
            chooseData.put("level", op.getOption().getVariableValue("level"));
            chooseData.put("cloudid", op.getOption().getVariableValue("cloudid"));
            chooseData.put("appid", op.getOption().getVariableValue("appid"));
            chooseData.put("menuid", op.getOption().getVariableValue("menuid"));
            chooseData.put("menuid2", op.getOption().getVariableValue("menuid2"));

            HRReportPublishMenuService service = new HRReportPublishMenuService(op.getOption().getVariableValue("number"), op.getOption().getVariableValue("name"));
            chooseData.put("formId", createMetaResult.get("formid"));
            publishMetaResult.putAll(service.publish(chooseData));

            if (null != createMetaResult.get("success") &&
                    (boolean) createMetaResult.get("success") &&
                    (boolean) publishMetaResult.get("success")
            ) {
                return true;
            } else {
                // Cancelling here stops the pending operation. The shown message comes from
                // publish, or the generic failure text when it has none.
                if (args != null) {
                    args.setCancel(true);
                }
                String errMsg = (String) publishMetaResult.get("message");
                view.showErrorNotification(!StringUtils.isEmpty(errMsg) ?
                        errMsg : ResManager.loadKDString("报表发布失败，请联系管理员。", "HRReportPublishMenuService_5", "hrmp-hrptmc-business"));
                return false;
            }
        }
        return false;
    }

    /**
     * 工作台发布
     *
     * @param view
     * @param args
     * @param op
     * @return
     */
    public static boolean publishWorkMeta(IFormView view, BeforeDoOperationEventArgs args, AbstractOperate op) {

        //创建或者编辑元数据信息
        Map<String, Object> createMetaResult = genDataMeta(view, args, op);
        // Workbench publishing only creates or edits metadata with no menu step, so success is
        // simply a non-null result.
        return null != createMetaResult;
    }

    /**
     * 是否发布过
     *
     * @param primaryKeyValue
     * @return
     */
    @SdkInternal
    public static boolean checkIsPublish(Object primaryKeyValue) {

        // True only when publishstatus is "A"; a missing report row gives false.
        boolean isPublish = false;
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hrptmc_reportmanage");
        DynamicObject reportDy = helper.queryOne("id,name,number,publishstatus", primaryKeyValue);
        if (reportDy != null) {
            String publishStatus = reportDy.getString("publishstatus");
            if ("A".equals(publishStatus)) {
                isPublish = true;
            }
        }
        return isPublish;
    }


    /**
     * 获取发布状态：应用、报表、工作台
     *
     * @param primaryKeyValue
     * @return
     */
    @SdkInternal
    public static Boolean[] getPublishStatus(Object primaryKeyValue) {

        // Index 0 is app publishing (publishstatus), 1 is report publishing (publishrptstatus) and
        // 2 is workbench publishing (publishworkstatus). All three stay false when the row is
        // missing.
        Boolean[] publishStatue = {false, false, false};
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hrptmc_reportmanage");
        DynamicObject reportDy = helper.queryOne("id,name,number,publishstatus,publishrptstatus,publishworkstatus", primaryKeyValue);
        if (reportDy != null) {
            publishStatue[0] = "A".equals(reportDy.getString("publishstatus"));
            publishStatue[1] = "A".equals(reportDy.getString("publishrptstatus"));
            publishStatue[2] = "A".equals(reportDy.getString("publishworkstatus"));
        }
        return publishStatue;
    }

    /**
     * 是否发布过 应用 或者 工作台
     *
     * @return
     */
    public static boolean isPublishAppOrWork(String rptNumber) {

        HRBaseServiceHelper helper = new HRBaseServiceHelper("hrptmc_reportmanage");
        // Looks the report up by number rather than by id, reading only the two status fields.
        DynamicObject reportDy = helper.queryOriginalOne("publishstatus,publishworkstatus", new QFilter("number", "=", rptNumber));
        if (reportDy != null) {
            return "A".equals(reportDy.getString("publishstatus")) ||
                    "A".equals(reportDy.getString("publishworkstatus"));
        }
        return false;
    }

    /**
     * 下线应用菜单元数据
     *
     * @param rptManageId
     * @param rptNumber
     */
    public static boolean offlineAppMeta(long rptManageId, String rptNumber) throws KDBizException {

        // For each app-menu row (appsrc "0") it runs offlineRptMeta and stops at the first false,
        // leaving later rows untouched. It changes neither the menu rows nor the status flags;
        // offlineAppMenu does that. Null or empty results return true. The one-row and many-row
        // branches end the same way as a single loop would.
        HRBaseServiceHelper menuHelper = new HRBaseServiceHelper("hrptmc_publishmenu");
        QFilter[] qFilters = new QFilter[]{new QFilter("reportmanage", "=", rptManageId), new QFilter("appsrc", "=", "0")};
        DynamicObject[] menuDys = menuHelper.query("id,menu,menuapp", qFilters);
        if (menuDys != null && menuDys.length == 1) {
            String menuId = menuDys[0].getString("menu");
            String appId = menuDys[0].getString("menuapp");
            return HRReportPublishMenuService.offlineRptMeta(rptNumber, menuId, appId);
        } else if (menuDys != null && menuDys.length > 1) {
            for (DynamicObject menuDy : menuDys) {

                String menuId = menuDy.getString("menu");
                String appId = menuDy.getString("menuapp");
                if (!HRReportPublishMenuService.offlineRptMeta(rptNumber, menuId, appId)) {
                    return false;
                }
            }
            return true;
        }

        return true;
    }

    /**
     * 做下线处理
     *
     * @param primaryKeyValue
     */
    @Deprecated
    @SdkInternal
    public static boolean doingOffline(Object primaryKeyValue) throws KDBizException {

        // Always returns true when it completes; failures surface only as exceptions. With one app
        // row, the row is deleted and publishstatus set to "B" only if offlineRpt succeeded. With
        // several rows, each row is deleted only when its own offline succeeds, yet the status is
        // set to "B" regardless. With no rows, the status is simply set to "B".
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hrptmc_reportmanage");
        DynamicObject reportDy = helper.queryOne("id,name,number,publishstatus", primaryKeyValue);
        if (reportDy != null) {

            String rptNumber = reportDy.getString("number");
            HRBaseServiceHelper menuHelper = new HRBaseServiceHelper("hrptmc_publishmenu");
            QFilter[] qFilters = new QFilter[]{new QFilter("reportmanage", "=", primaryKeyValue), new QFilter("appsrc", "=", "0")};
            DynamicObject[] menuDys = menuHelper.query("id,menu,menuapp", qFilters);
            if (menuDys != null && menuDys.length == 1) {

                String menuId = menuDys[0].getString("menu");
                String appId = menuDys[0].getString("menuapp");
                if (HRReportPublishMenuService.offlineRpt(rptNumber, menuId, appId)) {

                    menuHelper.deleteByFilter(qFilters);

                    reportDy.set("publishstatus", "B");
                    helper.saveOne(reportDy);
                }
            } else if (menuDys != null && menuDys.length > 1) {
                for (DynamicObject menuDy : menuDys) {

                    String menuId = menuDy.getString("menu");
                    String appId = menuDy.getString("menuapp");
                    if (HRReportPublishMenuService.offlineRpt(rptNumber, menuId, appId)) {
                        menuHelper.deleteOne(menuDy.getLong("id"));
                    }
                }
                reportDy.set("publishstatus", "B");
                helper.saveOne(reportDy);
            } else {
                reportDy.set("publishstatus", "B");
                helper.saveOne(reportDy);
            }
        }
        return true;
    }


    /**
     * 下线应用菜单
     *
     * @param rptManageId
     */
    public static void offlineAppMenu(long rptManageId) throws KDBizException {

        // Touches only the local records, with no menu or metadata calls. Whenever the report
        // exists, all app-menu rows are deleted and publishstatus ends as "B", whatever the row
        // count.
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hrptmc_reportmanage");
        DynamicObject reportDy = helper.queryOne("id,name,number,publishstatus", rptManageId);
        if (reportDy != null) {
            HRBaseServiceHelper menuHelper = new HRBaseServiceHelper("hrptmc_publishmenu");
            QFilter[] qFilters = new QFilter[]{new QFilter("reportmanage", "=", rptManageId), new QFilter("appsrc", "=", "0")};
            DynamicObject[] menuDys = menuHelper.query("id,menu,menuapp", qFilters);
            if (menuDys != null && menuDys.length == 1) {
                menuHelper.deleteByFilter(qFilters);

                reportDy.set("publishstatus", "B");
                helper.saveOne(reportDy);
            } else if (menuDys != null && menuDys.length > 1) {
                for (DynamicObject menuDy : menuDys) {
                    menuHelper.deleteOne(menuDy.getLong("id"));
                }
                reportDy.set("publishstatus", "B");
                helper.saveOne(reportDy);
            } else {
                reportDy.set("publishstatus", "B");
                helper.saveOne(reportDy);
            }
        }
    }

    /**
     * Acts only when either app or workbench publishing is "A". The permission field map of the
     * report is passed, keyed by the report number, to both control services.
     */
    public static void addDynamicFormControl(long reportManageId) {
        //检查发布状态
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hrptmc_reportmanage");
        DynamicObject reportDy = helper.queryOne("id,name,number,publishstatus,publishworkstatus", reportManageId);
        if (reportDy == null) {
            return;
        }

        String publishStatus = reportDy.getString("publishstatus");
        String publishWorkStatus = reportDy.getString("publishworkstatus");
        //如果发布状态都不为a 则不需要更新
        if (!HRStringUtils.equals(publishStatus, "A") && !HRStringUtils.equals(publishWorkStatus, "A")) {
            return;
        }

        String number = reportDy.getString("number");
        Map<String, Map<String, String>> permissionField = ReportManageService.getPermFieldNumberMapNoSubEnum(reportManageId);

        //添加动态表单多值字段
        HRReportPublishDyFormControlService hrReportPublishDyFormControlService = new HRReportPublishDyFormControlService();
        hrReportPublishDyFormControlService.addDynamicFormControl(number, permissionField);

        //添加动态表单单值(集团)字段，用于行政组织过滤
        HRReportPublishOrgStructService hrReportPublishOrgStructService = new HRReportPublishOrgStructService();
        hrReportPublishOrgStructService.addOrgStruct(number, permissionField);
    }

    /**
     * Delegates by report id and, unlike addDynamicFormControl, checks no status first.
     */
    public static void removeDynamicFormControl(long reportManageId) {
        //删除动态表单更新的字段
        HRReportPublishDyFormControlService hrReportPublishDyFormControlService = new HRReportPublishDyFormControlService();
        hrReportPublishDyFormControlService.removeDynamicFormControl(reportManageId);
    }

    /**
     * Sets report publishing (index 1 of getPublishStatus) to "B"; a missing row is ignored
     * silently.
     */
    public static void updateReportStatusUnpublished(long reportManageId) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hrptmc_reportmanage");
        DynamicObject reportDy = helper.queryOne("id,publishrptstatus", reportManageId);
        if (reportDy != null) {
            reportDy.set("publishrptstatus", "B");
            helper.saveOne(reportDy);
        }
    }

    /**
     * Sets report publishing to "A"; a missing row is ignored silently.
     */
    public static void updateReportStatusPublished(long reportManageId) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hrptmc_reportmanage");
        DynamicObject reportDy = helper.queryOne("id,publishrptstatus", reportManageId);
        if (reportDy != null) {
            reportDy.set("publishrptstatus", "A");
            helper.saveOne(reportDy);
        }
    }

    /**
     * Menu and form name are both metaName and the form number is metaNumber. formId is the real
     * form id taken from the metadata result. Optional text fields are empty, seq is 0, and the
     * form opens with FormShowParameter in a new main tab. The business app id and parent node are
     * filled in later by publish and publishToMenu.
     */
    protected AppMenuInfo genAppMenuInfo(String formId) {
        AppMenuInfo appMenuInfo = new AppMenuInfo();
        appMenuInfo.setMenuName(this.metaName);
        appMenuInfo.setFormId(formId);
        appMenuInfo.setFormName(this.metaName);
        appMenuInfo.setFormNumber(this.metaNumber);
        appMenuInfo.setDescription("");
        appMenuInfo.setSeq(0);
        appMenuInfo.setVectorValue("");
        appMenuInfo.setShortCutEntrance("");
        appMenuInfo.setPermissionId("");
        appMenuInfo.setCaption("");
        appMenuInfo.setParameter("");
        appMenuInfo.setParameterType("FormShowParameter");
        appMenuInfo.setOpenType("MainNewTabPage");
        return appMenuInfo;
    }
}
