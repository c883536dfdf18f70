/*
 * Stand-in of the HR layer's service helper for one entity: query, load, save and delete its rows
 * in the stand-in store. query* and load* give objects with their references (query* holding the
 * selected properties and the id); queryOriginal* give flat rows keyed by the select strings.
 * A null filter array means every row.
 */
package kd.hr.hbp.business.servicehelper;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.EntryProp;
import kd.bos.orm.query.QFilter;
import standin.Orm;

public class HRBaseServiceHelper {

    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    private MainEntityType type() {
        return EntityMetadataCache.getDataEntityType(entityName);
    }

    private List<DynamicObject> select(QFilter[] filters, String orderBy) {
        return Orm.select(type(), filters, orderBy);
    }

    private static QFilter[] byId(Object pk) {
        return new QFilter[]{new QFilter("id", "=", pk)};
    }

    private static DynamicObject first(DynamicObject[] objects) {
        return objects.length == 0 ? null : objects[0];
    }

    public DynamicObject queryOne(String selectFields, Object pk) {
        return queryOne(selectFields, byId(pk));
    }

    public DynamicObject queryOne(String selectFields, QFilter filter) {
        return queryOne(selectFields, new QFilter[]{filter});
    }

    public DynamicObject queryOne(String selectFields, QFilter[] filters) {
        return first(query(selectFields, filters));
    }

    public DynamicObject queryOne(QFilter[] filters) {
        return first(query("*", filters));
    }

    public DynamicObject queryOriginalOne(String selectFields, Object pk) {
        return queryOriginalOne(selectFields, byId(pk));
    }

    public DynamicObject queryOriginalOne(String selectFields, QFilter filter) {
        return queryOriginalOne(selectFields, new QFilter[]{filter});
    }

    public DynamicObject queryOriginalOne(String selectFields, List<QFilter> filters) {
        return queryOriginalOne(selectFields, filters.toArray(new QFilter[0]));
    }

    public DynamicObject queryOriginalOne(String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = queryOriginalCollection(selectFields, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public DynamicObject[] queryOriginalArray(String selectFields, QFilter[] filters) {
        return queryOriginalCollection(selectFields, filters).toArray(new DynamicObject[0]);
    }

    public DynamicObjectCollection queryOriginalCollection(String selectFields, QFilter[] filters) {
        return Orm.rows(selectFields, select(filters, null), filters);
    }

    public DynamicObject[] query(String selectFields, QFilter[] filters) {
        return query(selectFields, filters, null);
    }

    public DynamicObject[] query(String selectFields, QFilter[] filters, String orderBy) {
        return Orm.objects(selectFields, select(filters, orderBy));
    }

    public DynamicObject loadSingle(Object pk) {
        return loadDynamicObject(byId(pk));
    }

    public DynamicObject loadDynamicObject(QFilter filter) {
        return loadDynamicObject(new QFilter[]{filter});
    }

    public DynamicObject loadDynamicObject(QFilter[] filters) {
        return first(loadDynamicObjectArray(filters));
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return select(filters, null).toArray(new DynamicObject[0]);
    }

    public DynamicObject[] loadDynamicObjectArray(Object[] pks) {
        return loadDynamicObjectArray(new QFilter[]{new QFilter("id", "in", Arrays.asList(pks))});
    }

    public DynamicObject[] load(QFilter[] filters) {
        return loadDynamicObjectArray(filters);
    }

    public boolean isExists(Object pk) {
        return isExists(byId(pk));
    }

    public boolean isExists(QFilter filter) {
        return isExists(new QFilter[]{filter});
    }

    public boolean isExists(QFilter[] filters) {
        return !select(filters, null).isEmpty();
    }

    public DynamicObject generateEmptyDynamicObject() {
        return new DynamicObject(type());
    }

    public DynamicObject generateEmptyEntryDynamicObject(String entryName) {
        return new DynamicObject(((EntryProp) type().getProperty(entryName)).getItemType());
    }

    /** The parent's own entry collection, emptied, so that rows added to it are saved with the parent. */
    public DynamicObjectCollection generateEmptyEntryCollection(DynamicObject parent, String entryName) {
        DynamicObjectCollection entries = parent.getDynamicObjectCollection(entryName);
        entries.clear();
        return entries;
    }

    public Object[] save(DynamicObjectCollection objects) {
        return save(objects.toArray(new DynamicObject[0]));
    }

    public Object[] save(DynamicObject[] objects) {
        return Orm.save(objects);
    }

    public Object saveOne(DynamicObject object) {
        return save(new DynamicObject[]{object})[0];
    }

    public Object[] update(DynamicObject[] objects) {
        return Orm.save(objects);
    }

    public Object updateOne(DynamicObject object) {
        return saveOne(object);
    }

    public void delete(Object[] pks) {
        Orm.delete(type(), Arrays.asList(pks));
    }

    public void deleteOne(Object pk) {
        delete(new Object[]{pk});
    }

    public void deleteByFilter(QFilter[] filters) {
        Orm.delete(type(), select(filters, null).stream().map(DynamicObject::getPkValue).collect(Collectors.toList()));
    }
}
