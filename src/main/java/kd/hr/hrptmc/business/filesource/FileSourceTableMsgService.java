package kd.hr.hrptmc.business.filesource;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hrptmc.business.datastore.physicaltable.model.AnObjFileSourceDataStoreTableBo;

/**
 * Finds the data table of a file-sourced virtual entity in its table record (hrptmc_fsdatatable).
 */
public class FileSourceTableMsgService {

    private static final FileSourceTableMsgService INSTANCE = new FileSourceTableMsgService();

    private final HRBaseServiceHelper tableHelper = new HRBaseServiceHelper("hrptmc_fsdatatable");

    public static FileSourceTableMsgService getInstance() {
        return INSTANCE;
    }

    /** The data table of the virtual entity, or null if it has none. */
    public AnObjFileSourceDataStoreTableBo queryTableMsgBoByVirtualObj(Long virtualObjectId) {
        DynamicObject tableDy = tableHelper.queryOriginalOne("tablename", new QFilter("virtualentity", "=", virtualObjectId));
        if (tableDy == null) {
            return null;
        }
        AnObjFileSourceDataStoreTableBo tableBo = new AnObjFileSourceDataStoreTableBo();
        tableBo.setTableName(tableDy.getString("tablename"));
        return tableBo;
    }
}
