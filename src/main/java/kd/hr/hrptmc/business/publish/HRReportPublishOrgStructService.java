/*
 * Publishes organisation structure view settings for a report form's admin organisation fields to
 * the haos IHAOSStructProjectService. addOrgStruct uses getOrgStruct to pick the permission fields
 * whose base data is haos_adminorghrf7, grouped by entity. It asks the service for their existing
 * project configs and, when none come back, builds configs from entity metadata instead.
 * saveOrgStructProjectConfig then turns the config maps into one StructProjectConfigDto for the
 * report number and sends it as a batch add. The config maps, with keys propkey, otclassify and
 * structproject, are the format shared between these steps.
 */
package kd.hr.hrptmc.business.publish;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.ext.hr.entity.property.AdminOrgFieldProp;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.haos.common.model.struct.StructProjectConfigDto;
import kd.hr.haos.common.model.struct.StructProjectConfigFieldEntryDto;
import kd.hr.haos.common.model.struct.StructProjectConfigQueryParam;
import kd.hr.haos.common.model.struct.StructProjectConfigSubEntryDto;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hrptmc.common.util.ReportCommonUtils;

public class HRReportPublishOrgStructService {

    private static final Log log = LogFactory.getLog(HRReportPublishOrgStructService.class);

    public void addOrgStruct(String number, Map<String, Map<String, String>> permissionField) {
        log.info("开始发布组织架构");

        // Returns early with nothing published when there are no permission fields or when none of
        // them is an admin organisation field.
        if (CollectionUtils.isEmpty(permissionField)) {
            log.info("permissionField is null");
            return;
        }

        Map<String, List<String>> orgStruct = this.getOrgStruct(permissionField);
        if (CollectionUtils.isEmpty(orgStruct)) {
            log.info("orgStruct is null");
            return;
        }

        // 1、获取组织架构视图构建项目配置信息 structProConfig
        List<Map<String, Object>> structProConfig = this.queryBatchStructProConfig(orgStruct);
        // When the service returns no configs, one config is built per field from entity metadata.
        // It carries the field key and, for AdminOrgFieldProp fields, the field's admin classify
        // id as a one-element otclassify set.
        if (CollectionUtils.isEmpty(structProConfig)) {
            log.info("structProConfig is null");
            structProConfig = new ArrayList<>();
            for (Map.Entry<String, List<String>> entry : orgStruct.entrySet()) {
                MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(entry.getKey());
                for (String propKey : entry.getValue()) {
                    Map<String, Object> field = new HashMap<String, Object>();
                    field.put("propkey", propKey);
                    // The property is looked up by the text after the last dot, so "entry.org"
                    // resolves org. A key with no dot is used whole, because lastIndexOf returns
                    // -1 and the substring then starts at 0.
                    DynamicProperty dynamicProperty = mainEntityType.getProperty(propKey.substring(propKey.lastIndexOf(".") + 1));
                    if (dynamicProperty instanceof AdminOrgFieldProp) {
                        Set<Long> otClassify = new HashSet<>(2);
                        // The admin classify is held as a string on the property and parsed to a
                        // long; a non-numeric value throws NumberFormatException.
                        otClassify.add(Long.parseLong(((AdminOrgFieldProp) dynamicProperty).getAdminClassify()));
                        field.put("otclassify", otClassify);
                    }
                    structProConfig.add(field);
                }
            }
        }

        // 2、保存组织架构视图构建项目信息  structProjectConfig
        this.saveOrgStructProjectConfig(number, structProConfig);

        log.info("结束发布组织架构");
    }


    /**
     * 获取所有组织架构字段
     *
     * @return Map<表单编码, List < 字段编码>>
     */
    public Map<String, List<String>> getOrgStruct(Map<String, Map<String, String>> permissionField) {
        Map<String, List<String>> orgStruct = new HashMap<>();
        for (Map<String, String> map : permissionField.values()) {
            // Only fields based on haos_adminorghrf7 are kept. They are grouped under the entity
            // number that ReportCommonUtils.getRealEntityNumber returns for their entityNumber and
            // number pair, so two fields resolving to entity A give {A: [f1, f2]}.
            if ("haos_adminorghrf7".equals(map.get("baseDataNum"))) {
                String entityNumber = ReportCommonUtils.getRealEntityNumber(map.get("entityNumber"), map.get("number"));
                List<String> propList = orgStruct.getOrDefault(entityNumber, new ArrayList<>());
                propList.add(map.get("number"));
                orgStruct.put(entityNumber, propList);
            }
        }
        return orgStruct;
    }


    /**
     * 批量查询组织架构项目对应组织关系的选择范围及生效范围构造数据
     * * StructProjectConfigDto
     *
     * @param orgStruct key：实体标识，value 属性标识List<String>
     * @return 返回组织视图构建配置情况
     */
    public List<Map<String, Object>> queryBatchStructProConfig(Map<String, List<String>> orgStruct) {
        // One query parameter per entity carries all of that entity's property keys, so the
        // service is called once for the whole set.
        List<StructProjectConfigQueryParam> queryParamList = new ArrayList<>(orgStruct.size());
        for (Map.Entry<String, List<String>> entry : orgStruct.entrySet()) {
            StructProjectConfigQueryParam queryParam = new StructProjectConfigQueryParam();
            queryParam.setEntityType(entry.getKey());
            queryParam.setPropKeys(entry.getValue());
            queryParamList.add(queryParam);
        }

        StructProjectConfigQueryParam[] queryParams = queryParamList.toArray(new StructProjectConfigQueryParam[0]);

        // The service result is returned cast to a list of config maps, with no further checks.
        return (List<Map<String, Object>>) HRMServiceHelper.invokeHRMPService("haos", "IHAOSStructProjectService",
                "queryBatchStructProConfig", new Object[]{queryParams, true});
    }


    /**
     * 批量保存项目配置信息 addBatchStructProjectConfig
     *
     * @param number 实体标识
     * @param structProConfig 组织架构配置信息
     */
    public void saveOrgStructProjectConfig(String number, List<Map<String, Object>> structProConfig) {

        StructProjectConfigDto structProjectConfigDto = new StructProjectConfigDto();
        structProjectConfigDto.setEntityNumber(number);

        List<StructProjectConfigFieldEntryDto> fieldEntry = new ArrayList<>(structProConfig.size());

        for (Map<String, Object> field : structProConfig) {
            StructProjectConfigFieldEntryDto entry = new StructProjectConfigFieldEntryDto();
            // Each config map becomes one field entry whose column name and prop key are both the
            // propkey. otclassify is cast to HashSet before being copied into a list, so it must
            // hold that type; a config without it gets no org types.
            entry.setColumnName(field.get("propkey").toString());
            entry.setPropKey(field.get("propkey").toString());
            entry.setOtClassifyIds(new ArrayList<>((HashSet) field.getOrDefault("otclassify", new HashSet<>())));
            entry.setEntryIsSysPreset(false);
            entry.setIsAllowModify("1");
            List<Map<String, Object>> structProject = (List) field.get("structproject");
            // Sub entries are added only when the config has a structproject list. Each one
            // supplies its project id as a Long and its enable value as a String, copied
            // unchanged.
            if(null != structProject){
                List<StructProjectConfigSubEntryDto> subEntryEntity = new ArrayList<>(structProject.size());
                for (Map<String, Object> subEntry : structProject) {
                    StructProjectConfigSubEntryDto subEntryDto = new StructProjectConfigSubEntryDto();
                    subEntryDto.setStructProjectId((Long) subEntry.get("id"));
                    subEntryDto.setEnable((String) subEntry.get("enable"));
                    subEntryDto.setSubEntryIsSysPreset(false);
                    subEntryEntity.add(subEntryDto);
                }
                entry.setSubEntryEntity(subEntryEntity);
            }
            fieldEntry.add(entry);
        }
        structProjectConfigDto.setFieldEntry(fieldEntry);

        // The whole form's configuration is sent as a one-element batch; the service's return
        // value is not checked.
        HRMServiceHelper.invokeHRMPService("haos", "IHAOSStructProjectService",
                "addBatchStructProjectConfig", new Object[]{Collections.singletonList(structProjectConfigDto)});
    }

}
