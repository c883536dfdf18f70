/*
 * Synchronises the hrcs dynamic form control record of a published report form with the fields
 * that carry permissions, then saves or removes it through the hrcs
 * IHRCSDynamicFormControlService. addDynamicFormControl first fetches the existing record by form
 * number. If there is none, it builds a new record bound to the form's bos_entityobject and,
 * through setAppId, to the first app listed in the form's designer metadata. It then rebuilds the
 * record's entry rows from permissionField, resolving each base data number to its
 * bos_entityobject, and logs the service result.
 */
package kd.hr.hrptmc.business.publish;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

public class HRReportPublishDyFormControlService {
    private static final Log log = LogFactory.getLog(HRReportPublishDyFormControlService.class);

    public HRReportPublishDyFormControlService() {
    }

    /**
     * permissionField maps a field identifier to attributes read by the keys number, name,
     * baseDataNum and bucafunc; only the inner maps are used, never the outer keys.
     */
    public void addDynamicFormControl(String number, Map<String, Map<String, String>> permissionField) {
        // A null result means no control record exists yet for this form number, which triggers
        // building a new one below.
        DynamicObject dynFormCtrl = (DynamicObject)HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSDynamicFormControlService", "get", new Object[]{number});
        HRBaseServiceHelper serviceHelper;
        if (dynFormCtrl == null) {
            serviceHelper = new HRBaseServiceHelper("hrcs_dynaformctrl");
            dynFormCtrl = serviceHelper.generateEmptyDynamicObject();
            HRBaseServiceHelper entityObject = new HRBaseServiceHelper("bos_entityobject");
            DynamicObject dynamicObject = entityObject.queryOne("",number);
            dynFormCtrl.set("entitytype", dynamicObject);
            this.setAppId(dynFormCtrl, number);
        }

        // Base data numbers are collected first so that all referenced entity objects are fetched
        // in a single query instead of one per field.
        List<String> numberList = Lists.newArrayListWithExpectedSize(permissionField.size());
        for (Map<String, String> value : permissionField.values()) {
            if (value.get("baseDataNum") != null) {
                numberList.add(value.get("baseDataNum"));
            }
        }
        HRBaseServiceHelper  entityObject = new HRBaseServiceHelper("bos_entityobject");
        // The numbers are matched against the bos_entityobject id column, so boMap is keyed by
        // those numbers; a number with no entity object leaves bdtype null on its row.
        DynamicObject[] dynamicObjectArray = entityObject.query("id", new QFilter[]{new QFilter("id", "in", numberList)});
        Map<String, DynamicObject> boMap = Arrays.stream(dynamicObjectArray).collect(Collectors.toMap((dy) -> {
            return dy.getString("id");
        }, (dy) -> {
            return dy;
        }));
        DynamicObjectCollection entryEntity = dynFormCtrl.getDynamicObjectCollection("entryentity");
        // Clearing the existing rows makes the record mirror permissionField exactly, dropping
        // fields that no longer carry permissions.
        entryEntity.clear();
        DynamicObjectType dynamicObjectType = entryEntity.getDynamicObjectType();

        for (Map.Entry<String, Map<String, String>> stringMapEntry : permissionField.entrySet()) {
            Map<String, String> value = stringMapEntry.getValue();
            DynamicObject entryDyna = new DynamicObject(dynamicObjectType);
            entryDyna.set("propkey", value.get("number"));
            entryDyna.set("propname", value.get("name"));
            if (value.get("baseDataNum") != null) {
                entryDyna.set("bdtype", boMap.get(value.get("baseDataNum")));
                String baseDataNum = value.get("baseDataNum");
                // Only fields whose base data is bos_org copy the bucafunc value onto their row.
                if (HRStringUtils.equals(baseDataNum, "bos_org")) {
                    entryDyna.set("bucafunc", value.get("bucafunc"));
                }
            }

            entryDyna.set("issyspreset", "0");
            entryEntity.add(entryDyna);
        }
        OperationResult result;
        // An empty permissionField removes the control record for this number instead of saving a
        // record with no rows.
        if(permissionField.size() == 0) {
            result = (OperationResult)HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSDynamicFormControlService", "remove", new Object[]{number});
        } else {
            result = (OperationResult)HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSDynamicFormControlService", "save", new Object[]{dynFormCtrl});
        }

        if (result.isSuccess()) {
            log.info("removeDynamicFormControl success,number:{} ", number);
        } else {
            log.error("removeDynamicFormControl fail,{}", result.toString());
        }

    }

    /**
     * Removes the control record of the report's form, found by the report number, as
     * addDynamicFormControl does for a report with no permission fields.
     */
    public void removeDynamicFormControl(Long reportManageId) {
        DynamicObject reportDy = new HRBaseServiceHelper("hrptmc_reportmanage").queryOne("number", reportManageId);
        if (reportDy != null) {
            OperationResult result = (OperationResult) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSDynamicFormControlService", "remove", new Object[]{reportDy.getString("number")});
            log.info("removeDynamicFormControl {},number:{}", result, reportDy.getString("number"));
        }
    }

    /**
     * Loads the form's designer metadata by number and walks entitymeta, then the first entry of
     * Items, then its PermissionDimension. PublishApps there is parsed as a JSON list of strings,
     * and the first app id is stored in app. The app stays unset when the metadata, entitymeta,
     * the first item or its PermissionDimension is missing, when PublishApps is absent, or when the
     * list is empty.
     */
    private void setAppId(DynamicObject dynFormCtrl, String number) {
        Map<String, Object> lastestMetadata = MetadataDao.loadDesignerMetadata(GenMetaDataHelper.getMetaIdByNumber(number));
        if (lastestMetadata != null) {
            Map<String, Object> entitymeta = (Map)lastestMetadata.get("entitymeta");
            if (entitymeta != null) {
                ArrayList<Map<String, Object>> items = (ArrayList)entitymeta.get("Items");
                if (items != null && items.size() > 0) {
                    Map<String, Object> map = items.get(0);
                    if (map != null) {
                        Map<String, Object> permissionDimension = (Map)map.get("PermissionDimension");
                        if (permissionDimension != null && permissionDimension.get("PublishApps") != null) {
                            String publishApps = (String)permissionDimension.get("PublishApps");
                            List<String> objects = SerializationUtils.fromJsonStringToList(publishApps, String.class);
                            if (!CollectionUtils.isEmpty(objects)) {
                                String appId = objects.get(0);
                                dynFormCtrl.set("app", appId);
                            }
                        }
                    }
                }
            }
        }
    }
}
