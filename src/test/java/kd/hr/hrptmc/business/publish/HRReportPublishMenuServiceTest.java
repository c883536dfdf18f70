/*
 * Drives HRReportPublishMenuService and its helpers against an in-memory store, publishing a
 * report as form metadata, as an app menu and on the workbench. It checks how each publication is
 * recorded against the report and its status fields, and how taking it offline undoes each step.
 * Every test starts from the same host: the current developer mark, a business cloud, an HR app
 * owned by another developer, and an app owned by the current one. Metadata for a form owned by
 * another developer goes to a form prefixed with the current developer, and menus in such an app
 * go to an extension app. Static helpers save rows and read back menus, publish ranges and
 * statuses, so tests assert on stored state.
 */
package kd.hr.hrptmc.business.publish;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import standin.Store;

class HRReportPublishMenuServiceTest {

    private static final String RPT = "hrptmc_reportmanage";
    /**
     * Id of the HR app saved in host(); its owner is "base", not the current developer.
     */
    private static final String HR_APP = "2VKJ94YEM7AU";

    /**
     * Records the forms shown, the operations invoked and the notifications, which the tests read
     * back.
     */
    private final IFormView view = new IFormView();
    /**
     * Shared within a test and cancelled when publishing fails.
     */
    private final BeforeDoOperationEventArgs args = new BeforeDoOperationEventArgs();

    /** The host's setup: this environment's developer "dev1", the HR app of developer "base" in its cloud, and an app of dev1. */
    @BeforeEach
    void host() {
        // Store.reset comes first, so the rows saved below are the only ones present.
        Store.reset();
        developer("dev1");
        save("bos_devportal_bizcloud", "id", "0PEIU203SX4Y", "industry", 7L);
        save("bos_devportal_bizapp", "id", HR_APP, "number", "hrapp", "isv", "base", "bizcloud", "0PEIU203SX4Y");
        save("bos_devportal_bizapp", "id", "OWN", "number", "own", "isv", "dev1");
    }

    /**
     * Takes alternating property names and values and returns the saved row's primary key; callers
     * cast it to long for reports whose id the store generates.
     */
    static Object save(String entity, Object... values) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entity);
        DynamicObject dy = helper.generateEmptyDynamicObject();
        for (int i = 0; i < values.length; i += 2) {
            dy.set((String) values[i], values[i + 1]);
        }
        return ((DynamicObject) helper.saveOne(dy)).getPkValue();
    }

    /** Marks the developer of this environment, as an administrator does; null marks none. */
    static void developer(String isv) {
        // Every bos_isv row is deleted first, so at most one developer is marked afterwards.
        new HRBaseServiceHelper("bos_isv").deleteByFilter(null);
        if (isv != null) {
            save("bos_isv", "id", isv, "developer", true);
        }
    }

    /**
     * Builds the operation the service reads: number, name and app every time, plus the
     * menu-choice flag and menu M1 when a level is given; without a level the operation carries no
     * menu choice.
     */
    static AbstractOperate op(String number, String name, String appId, String level) {
        OperateOption option = OperateOption.create();
        option.setVariableValue("number", number);
        option.setVariableValue("name", name);
        option.setVariableValue("appid", appId);
        if (level != null) {
            option.setVariableValue("isChoosePublishMenu", "true");
            option.setVariableValue("level", level);
            option.setVariableValue("menuid", "M1");
        }
        return new AbstractOperate(option);
    }

    static Map<String, Object> entityItem(String metaNumber) {
        // Reads the designer data of the form with that number and returns the first item of its
        // entitymeta Items list, where permission items and the publish range live.
        Map<String, Object> entityMeta = (Map<String, Object>) MetadataDao.loadDesignerMetadata(GenMetaDataHelper.getMetaIdByNumber(metaNumber)).get("entitymeta");
        return ((List<Map<String, Object>>) entityMeta.get("Items")).get(0);
    }

    static String publishApps(String metaNumber) {
        // The publish range is stored as a JSON array string such as ["OWN"], so tests compare it
        // as text.
        return (String) ((Map<String, Object>) entityItem(metaNumber).get("PermissionDimension")).get("PublishApps");
    }

    static List<DynamicObject> menus(String appId) {
        return Arrays.asList(new HRBaseServiceHelper("bos_devportal_menu").query("formid,parentid,visible", new QFilter[]{new QFilter("bizapp", "=", appId)}));
    }

    static DynamicObject[] rows(String entity, String property, Object value) {
        return new HRBaseServiceHelper(entity).loadDynamicObjectArray(new QFilter[]{new QFilter(property, "=", value)});
    }

    static String status(long rpt, String field) {
        return new HRBaseServiceHelper(RPT).queryOne(field, rpt).getString(field);
    }

    @Test
    void newReportMayNotTakeTheNumberOfExistingMetadata() {
        save("bos_formmeta", "id", "taken", "number", "taken", "data", "{}");
        // This report row also has the number "taken", which checkBeforeSave consults when it is
        // given the report's id.
        long rpt = (long) save(RPT, "number", "taken");

        // A new report (id 0) is refused because a form with that number exists; the report that
        // already holds the number, and a number with no form, both pass with null.
        assertEquals("您输入的编码已存在元数据。请使用超级用户登录检查相应元数据，或重新输入。",
                new HRReportPublishMenuService("taken", "Head count").checkBeforeSave(0L));
        assertNull(new HRReportPublishMenuService("taken", "Head count").checkBeforeSave(rpt));
        assertNull(new HRReportPublishMenuService("fresh_1", "Head count").checkBeforeSave(0L));
    }

    @Test
    void badNumbersAndBlankNamesAreRefused() {
        // A null number and a blank name give both messages in one string, each ended by CRLF.
        assertEquals("请输入编码。\r\n请输入名称。\r\n", new HRReportPublishMenuService(null, " ").checkBeforeSave(0L));
        assertEquals("为了区分svn脚本文件命名，编码不能以“_devportal”结尾。", new HRReportPublishMenuService("a_devportal", "N").checkNumberAndName());
        assertEquals("编码必须由小写字母、数字或下划线组成。\r\n", new HRReportPublishMenuService("Abc", "N").checkNumberAndName());
        assertEquals("编码不能以下划线开头或结尾。\r\n", new HRReportPublishMenuService("abc_", "N").checkNumberAndName());
        // The number here has 26 letters, one more than the limit of 25.
        assertEquals("编码长度不能超过25。", new HRReportPublishMenuService("abcdefghijklmnopqrstuvwxyz", "N").checkNumberAndName());
    }

    @Test
    void chooseMenuDialogLeadsToThePublishOperation() {
        HRReportPublishMenuService.showChooseMenuForm(view, "plugin", "choosemenu", "r1", "Head count", "5");
        FormShowParameter shown = view.getShownForms().get(0);
        // The dialog opens modally and returns through the "choosemenu" callback with the number,
        // name and report id it was given.
        assertEquals("hrptmc_choosepublishmenu", shown.getFormId());
        assertEquals(ShowType.Modal, shown.getOpenStyle().getShowType());
        assertEquals("choosemenu", shown.getCloseCallBack().getActionId());
        assertEquals(Arrays.asList("r1", "Head count", "5"), Arrays.asList(shown.getCustomParams().get("number"),
                shown.getCustomParams().get("name"), shown.getCustomParams().get("rptManageId")));

        // A close with no return data invokes no operation.
        HRReportPublishMenuService.publishClosedCallBack(view, new ClosedCallBackEvent(null));
        assertTrue(view.getInvokedOperations().isEmpty());
        Map<String, Object> choice = new HashMap<>();
        choice.put("level", "appnode");
        choice.put("appid", "OWN");
        choice.put("rptManageId", "5");
        HRReportPublishMenuService.publishClosedCallBack(view, new ClosedCallBackEvent(choice));
        OperateOption option = view.getInvokedOperations().get("publish");
        // menuid is null because the dialog choice carried none.
        assertEquals(Arrays.asList("true", "appnode", "OWN", "5", null), Arrays.asList(option.getVariableValue("isChoosePublishMenu"),
                option.getVariableValue("level"), option.getVariableValue("appid"), option.getVariableValue("rptManageId"), option.getVariableValue("menuid")));
    }

    @Test
    void formMetadataIsCreatedInAnExtensionOfTheHrAppAndThenEdited() {
        // OTHER belongs to dev1 and extends MASTER, so publishing to it puts MASTER in the range.
        save("bos_devportal_bizapp", "id", "OTHER", "isv", "dev1", "masterid", "MASTER");
        // The template form for the generated metadata, holding three permission items.
        save("bos_formmeta", "id", "4MFTGM2NOIB5", "number", "template", "data", "{\"entitymeta\":{\"Items\":[{\"PermissionItems\":"
                + "[{\"ItemId\":\"47150e89000000ac\"},{\"ItemId\":\"4730fc9f000004ae\"},{\"ItemId\":\"other\"}]}]}}");

        Map<String, Object> created = HRReportPublishMenuService.genDataMeta(view, args, op("r1", "Head count", "OWN", null));
        assertEquals(Arrays.asList(true, "r1"), Arrays.asList(created.get("success"), created.get("formid")));
        assertEquals("[\"OWN\"]", publishApps("r1"));
        // Two of the template's three permission items are carried into the new form.
        assertEquals(2, ((List<?>) entityItem("r1").get("PermissionItems")).size());
        DynamicObject ext = rows("bos_devportal_bizapp", "parentid", HR_APP)[0];
        // The extension app is created under the HR app, with the number "dev1_" plus the HR app
        // number, type "2", and industry 7 taken from its cloud.
        assertEquals(Arrays.asList(HR_APP, HR_APP, "dev1_hrapp", "2", "7"), Arrays.asList(ext.getString("parentid"),
                ext.getString("inheritpath"), ext.getString("number"), ext.getString("type"), ext.getString("industry")));
        assertEquals(ext.getString("id"), rows("bos_devportal_unitrelform", "form", "r1")[0].getString("bizapp"));

        // Publishing the same number again edits the form: it gets the new name, and MASTER is
        // added after OWN.
        HRReportPublishMenuService.genDataMeta(view, args, op("r1", "Staff", "OTHER", null));
        assertEquals("Staff", entityItem("r1").get("Name"));
        assertEquals("[\"OWN\",\"MASTER\"]", publishApps("r1"));
        // The three apps are OWN, OTHER and the one extension app; the second publish made no new
        // extension.
        assertEquals(3, rows("bos_devportal_bizapp", "isv", "dev1").length);
        assertFalse(args.isCancel());
    }

    @Test
    void metadataOfAnotherDeveloperIsPublishedThroughAnExtension() {
        // r1 is first created while "base" is the developer, so dev1 later meets a form it does
        // not own.
        developer("base");
        HRReportPublishMenuService.genDataMeta(view, args, op("r1", "Head count", "A1", null));
        developer("dev1");

        Map<String, Object> result = HRReportPublishMenuService.genDataMeta(view, args, op("r1", "Head count", "OWN", null));
        // dev1 gets its own form dev1_r1, which starts from r1's range ["A1"] and adds OWN, while
        // r1 keeps only A1.
        assertEquals("dev1_r1", result.get("formid"));
        assertEquals("[\"A1\",\"OWN\"]", publishApps("dev1_r1"));
        assertEquals("[\"A1\"]", publishApps("r1"));

        // taking one app offline keeps the extension's other apps
        HRReportPublishMenuService.genDataMeta(view, args, op("r1", "Head count", "OWN2", null));
        // Removal through the base number r1 acts on dev1's form, leaving A1 and OWN2 there and r1
        // unchanged.
        assertTrue(GenMetaDataHelper.deletePublishApps("r1", "OWN"));
        assertEquals(Set.of("A1", "OWN2"), GenMetaDataHelper.getEntityMetaPublishApps("dev1_r1"));
        assertEquals("[\"A1\"]", publishApps("r1"));

        // a workbench publication through dev1's extension app EXTWB puts its master in the range; offline takes it out
        save("bos_devportal_bizapp", "id", "EXTWB", "isv", "dev1", "masterid", "BASEWB");
        long rpt = (long) save(RPT, "number", "r1");
        assertTrue(HRReportPublishMenuService.publishWorkMeta(view, args, op("r1", "Head count", "EXTWB", null)));
        // appsrc "1" marks a workbench record.
        assertTrue(HRReportPublishMenuService.saveRptMenuInfo(Map.of("appId", "EXTWB", "appsrc", "1"), rpt));
        assertEquals(Set.of("A1", "OWN2", "BASEWB"), GenMetaDataHelper.getEntityMetaPublishApps("dev1_r1"));
        assertTrue(HRReportPublishMenuService.offlineWorkMeta(rpt, "r1"));
        assertEquals(Set.of("A1", "OWN2"), GenMetaDataHelper.getEntityMetaPublishApps("dev1_r1"));
    }

    @Test
    void appMenuIsPublishedRecordedAndTakenOfflineAgain() {
        long rpt = (long) save(RPT, "number", "r1", "name", "Head count");
        Map<String, Object> published = new HashMap<>();
        // publishAppMeta fills the map with the new menu's id and app, which saveRptMenuInfo then
        // stores against the report.
        assertTrue(HRReportPublishMenuService.publishAppMeta(view, args, op("r1", "Head count", "OWN", "appnode"), published));
        assertTrue(HRReportPublishMenuService.saveRptMenuInfo(published, rpt));

        DynamicObject menu = menus("OWN").get(0);
        // With level "appnode" the menu hangs directly under the app, so its parent is OWN.
        assertEquals(Arrays.asList(published.get("menuId"), "r1", "OWN", "true"), Arrays.asList(menu.getString("id"),
                menu.getString("formid"), menu.getString("parentid"), menu.getString("visible")));
        DynamicObject row = rows("hrptmc_publishmenu", "reportmanage", rpt)[0];
        // appsrc "0" marks an app-menu record, and publishstatus "A" marks the report as
        // published.
        assertEquals(Arrays.asList(menu.getString("id"), "OWN", "0"), Arrays.asList(row.getString("menu"), row.getString("menuapp"), row.getString("appsrc")));
        assertEquals("A", status(rpt, "publishstatus"));
        assertTrue(HRReportPublishMenuService.checkIsPublish(rpt));

        // offlineAppMeta clears the publish range; offlineAppMenu then deletes the menu and its
        // record and sets publishstatus to "B".
        assertTrue(HRReportPublishMenuService.offlineAppMeta(rpt, "r1"));
        HRReportPublishMenuService.offlineAppMenu(rpt);
        assertTrue(menus("OWN").isEmpty());
        assertEquals("[]", publishApps("r1"));
        assertEquals(0, rows("hrptmc_publishmenu", "reportmanage", rpt).length);
        assertEquals("B", status(rpt, "publishstatus"));
    }

    @Test
    void menuInAnotherDevelopersAppGoesToTheExtensionApp() {
        Map<String, Object> choice = new HashMap<>();
        choice.put("appid", HR_APP);
        choice.put("cloudid", "0PEIU203SX4Y");
        choice.put("level", "firmenunode");
        choice.put("menuid", "M1");
        choice.put("formId", "r1");
        // The chosen app belongs to "base", so the menu goes into a dev1 extension app under
        // parent M1, and the HR app gets no menu.
        Map<String, Object> result = new HRReportPublishMenuService("r1", "Head count").publish(choice);

        String extAppId = (String) result.get("appId");
        assertNotEquals(HR_APP, extAppId);
        assertEquals("M1", menus(extAppId).get(0).getString("parentid"));
        assertTrue(menus(HR_APP).isEmpty());
        // Taking the report offline needs the form, the menu id and the extension app id returned
        // by publish.
        assertTrue(HRReportPublishMenuService.offlineRpt("r1", (String) result.get("menuId"), extAppId));
        assertTrue(menus(extAppId).isEmpty());
    }

    @Test
    void publishingWithoutNodeOrDeveloperMarkFails() {
        Map<String, Object> choice = new HashMap<>();
        choice.put("appid", "OWN");
        choice.put("level", null);
        // A null level fails with a message and creates no menu.
        Map<String, Object> noNode = new HRReportPublishMenuService("r1", "Head count").publish(choice);
        assertEquals(Arrays.asList(false, "请选择应用或菜单节点。"), Arrays.asList(noNode.get("success"), noNode.get("message")));
        assertTrue(menus("OWN").isEmpty());

        // With no developer marked, menu publication fails, and workbench publication posts an
        // error notification and cancels the operation before any metadata is made.
        developer(null);
        choice.put("level", "appnode");
        assertEquals(false, new HRReportPublishMenuService("r1", "Head count").publish(choice).get("success"));
        assertFalse(HRReportPublishMenuService.publishWorkMeta(view, args, op("r1", "Head count", "OWN", null)));
        assertEquals(Collections.singletonList("没有开发商权限，请使用超级管理员在系统管理中设置开发商标识。"), view.getNotifications("error"));
        assertTrue(args.isCancel());
        assertFalse(GenMetaDataHelper.isMetaExist("r1"));
    }

    @Test
    void workbenchPublicationIsRecordedAndTakenOfflineAgain() {
        long rpt = (long) save(RPT, "number", "r1");
        assertTrue(HRReportPublishMenuService.publishWorkMeta(view, args, op("r1", "Head count", "W1", null)));
        Map<String, Object> published = new HashMap<>();
        // The app ids can come as a JSON array; one record is saved for each app, two here.
        published.put("appId", "[\"W1\",\"W2\"]");
        published.put("appsrc", "1");
        assertTrue(HRReportPublishMenuService.saveRptMenuInfo(published, rpt));
        assertEquals(2, rows("hrptmc_publishmenu", "appsrc", "1").length);
        // Workbench publication is tracked in publishworkstatus, apart from publishstatus.
        assertEquals("A", status(rpt, "publishworkstatus"));
        assertTrue(HRReportPublishMenuService.isPublishAppOrWork("r1"));

        assertTrue(HRReportPublishMenuService.offlineWorkMeta(rpt, "r1"));
        HRReportPublishMenuService.offlineWorkMenu(rpt);
        assertEquals("[]", publishApps("r1"));
        assertEquals(0, rows("hrptmc_publishmenu", "appsrc", "1").length);
        assertEquals("B", status(rpt, "publishworkstatus"));
        assertFalse(HRReportPublishMenuService.isPublishAppOrWork("r1"));
    }

    @Test
    void choosePublishOperationPublishesAndDoingOfflineUndoesIt() {
        long rpt = (long) save(RPT, "number", "r1");
        AbstractOperate op = op("r1", "Head count", "OWN", "appnode");
        // doingPublish takes the report id from the operation's rptManageId variable.
        op.getOption().setVariableValue("rptManageId", String.valueOf(rpt));

        assertTrue(HRReportPublishMenuService.doingPublish(view, args, op));
        assertEquals(Collections.singletonList("发布成功。"), view.getNotifications("success"));
        assertEquals(1, menus("OWN").size());
        assertEquals("A", status(rpt, "publishstatus"));

        // One call removes the menu and the record and resets the status.
        assertTrue(HRReportPublishMenuService.doingOffline(rpt));
        assertTrue(menus("OWN").isEmpty());
        assertEquals(0, rows("hrptmc_publishmenu", "reportmanage", rpt).length);
        assertEquals("B", status(rpt, "publishstatus"));
    }

    @Test
    void publishStatusesAreReadAndTheReportFlagIsSet() {
        // The report starts with only publishworkstatus set, to "A".
        long rpt = (long) save(RPT, "number", "r1", "publishworkstatus", "A");
        HRReportPublishMenuService.updateReportStatusPublished(rpt);
        // Two of the three flags come back true: the stored work status and the report flag just
        // set.
        assertArrayEquals(new Boolean[]{false, true, true}, HRReportPublishMenuService.getPublishStatus(rpt));
        HRReportPublishMenuService.updateReportStatusUnpublished(rpt);
        assertEquals("B", status(rpt, "publishrptstatus"));
        // An unknown id reads as all false, and updating it raises no error.
        assertArrayEquals(new Boolean[]{false, false, false}, HRReportPublishMenuService.getPublishStatus(-1L));
        HRReportPublishMenuService.updateReportStatusPublished(-1L);
    }

    @Test
    void fieldPermissionControlsFollowThePublishedReport() {
        save("bos_entityobject", "id", "bos_org", "number", "bos_org");
        long anObj = (long) save("hrptmc_analyseobject", "number", "a1");
        long rpt = (long) save(RPT, "number", "r1", "anobjid", anObj);
        // Two query fields of the analysis object, createorg.name on bos_org and adminorg.name on
        // haos_adminorghrf7; each filter below refers to one of them.
        long org = (long) save("hrptmc_anobjqueryfield", "anobj", anObj, "fieldalias", "createorg.name", "fieldnumber", "createorg.name",
                "entitynumber", RPT, "basedatanum", "bos_org", "complextype", "basedata");
        long adminOrg = (long) save("hrptmc_anobjqueryfield", "anobj", anObj, "fieldalias", "adminorg.name", "fieldnumber", "adminorg.name",
                "entitynumber", "hrbiz_staffpost", "basedatanum", "haos_adminorghrf7", "complextype", "adminorg");
        save("hrptmc_filter", "rptmanage", rpt, "filtertype", "basedata", "name", "Org", "anobjfield", org);
        save("hrptmc_filter", "rptmanage", rpt, "filtertype", "adminorg", "name", "Dept", "anobjfield", adminOrg);

        // Nothing is created while the report has no workbench publication.
        HRReportPublishMenuService.addDynamicFormControl(rpt);
        assertEquals(0, rows("hrcs_dynaformctrl", "entitytype", "r1").length);

        HRReportPublishMenuService.publishWorkMeta(view, args, op("r1", "Head count", "W1", null));
        // The recorded app, W1, becomes the app of the control.
        HRReportPublishMenuService.saveRptMenuInfo(Collections.singletonMap("appId", "W1"), rpt);
        HRReportPublishMenuService.addDynamicFormControl(rpt);
        DynamicObject control = rows("hrcs_dynaformctrl", "entitytype", "r1")[0];
        assertEquals("W1", control.getString("app"));
        // Entries are keyed by property key, which is the field alias up to ".name".
        Map<String, DynamicObject> entries = control.getDynamicObjectCollection("entryentity").stream()
                .collect(Collectors.toMap(entry -> entry.getString("propkey"), entry -> entry));
        // The bos_org filter's entry gets the base data type, the function code and the filter's
        // name.
        assertEquals(Arrays.asList("bos_org", "01", "Org"), Arrays.asList(entries.get("createorg").getString("bdtype"),
                entries.get("createorg").getString("bucafunc"), entries.get("createorg").getString("propname")));
        assertNull(entries.get("adminorg").getString("bdtype"));
        // The adminorg field also gets a row in the org structure config for the report's form.
        DynamicObject orgField = rows("haos_structproconfig", "entitytype", "r1")[0].getDynamicObjectCollection("fieldentry").get(0);
        assertEquals(Arrays.asList("adminorg", "1010", "1"), Arrays.asList(orgField.getString("propkey"), orgField.getString("otclassify"),
                orgField.getString("isallowmodify")));

        HRReportPublishMenuService.removeDynamicFormControl(rpt);
        assertEquals(0, rows("hrcs_dynaformctrl", "entitytype", "r1").length);
    }

    @Test
    void formWithoutPermissionDimensionIsPublishedControlledAndTakenOffline() {
        // A form owned by "base" whose entity item has no PermissionDimension.
        save("bos_formmeta", "id", "r1", "number", "r1", "data", "{\"formmeta\":{\"Key\":\"r1\",\"Isv\":\"base\",\"Name\":\"Head count\"},"
                + "\"entitymeta\":{\"Items\":[{\"Key\":\"r1\",\"PermissionItems\":[]}]}}");
        save("bos_entityobject", "id", "r1", "number", "r1");

        // dev1 still gets dev1_r1, with a new range holding OWN.
        assertEquals("dev1_r1", HRReportPublishMenuService.genDataMeta(view, args, op("r1", "Head count", "OWN", null)).get("formid"));
        assertEquals("[\"OWN\"]", publishApps("dev1_r1"));
        // The field map is keyed by property key, and each value gives that field's number and
        // name.
        new HRReportPublishDyFormControlService().addDynamicFormControl("r1", Map.of("createorg", Map.of("number", "createorg", "name", "Org")));
        assertEquals("createorg", rows("hrcs_dynaformctrl", "entitytype", "r1")[0].getDynamicObjectCollection("entryentity").get(0).getString("propkey"));
        assertTrue(GenMetaDataHelper.deletePublishApps("r1", "OWN"));
        assertEquals("[]", publishApps("dev1_r1"));
    }

    @Test
    void orgStructureConfigOfTheSourceEntityIsCopiedToTheReport() {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("haos_structproconfig");
        DynamicObject config = helper.generateEmptyDynamicObject();
        config.set("entitytype", "hrbiz_staffpost");
        // Source config for hrbiz_staffpost: adminorg with its org types and one enabled structure
        // project.
        DynamicObject field = config.getDynamicObjectCollection("fieldentry").addNew();
        field.set("propkey", "adminorg");
        field.set("otclassify", "1010,1020");
        DynamicObject project = field.getDynamicObjectCollection("subentry").addNew();
        project.set("structproject", 55L);
        project.set("enable", "1");
        helper.saveOne(config);
        Map<String, String> adminOrg = new HashMap<>();
        adminOrg.put("entityNumber", "hrbiz_staffpost");
        adminOrg.put("number", "adminorg");
        adminOrg.put("baseDataNum", "haos_adminorghrf7");
        Map<String, String> org = new HashMap<>(adminOrg);
        org.put("baseDataNum", "bos_org");

        Map<String, Map<String, String>> fields = new HashMap<>();
        fields.put("adminorg", adminOrg);
        fields.put("createorg", org);
        // Only adminorg uses haos_adminorghrf7; createorg points at bos_org and gets no entry.
        new HRReportPublishOrgStructService().addOrgStruct("r9", fields);

        // The new config for r9 copies adminorg's org types and its structure project from the
        // source.
        DynamicObjectCollection copied = rows("haos_structproconfig", "entitytype", "r9")[0].getDynamicObjectCollection("fieldentry");
        assertEquals(1, copied.size());
        assertEquals(Arrays.asList("1010,1020", 55L, "1"), Arrays.asList(copied.get(0).getString("otclassify"),
                copied.get(0).getDynamicObjectCollection("subentry").get(0).getLong("structproject"),
                copied.get(0).getDynamicObjectCollection("subentry").get(0).getString("enable")));

        // no config yet and no admin org property of that name: built without org types
        adminOrg.put("number", "parentorg");
        new HRReportPublishOrgStructService().addOrgStruct("r8", Map.of("parentorg", adminOrg));
        DynamicObject built = rows("haos_structproconfig", "entitytype", "r8")[0].getDynamicObjectCollection("fieldentry").get(0);
        // parentorg has no source config, so its entry is built with empty org types.
        assertEquals(Arrays.asList("parentorg", ""), Arrays.asList(built.getString("propkey"), built.getString("otclassify")));
    }
}
