/*
 * Stand-in of the platform's DynamicObject: values by property name of its type. A reference
 * holds the referenced id until read, then the referenced row (loaded from the store) as a
 * DynamicObject; "<ref>_id" reads the id and "ref.prop" reads through it. Entries read as
 * DynamicObjectCollection, multi-language fields as OrmLocaleValue. Unset properties read as the
 * type's default ("" for text, 0, false, null).
 */
package kd.bos.dataentity.entity;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MuliLangTextProp;
import standin.Orm;

public class DynamicObject extends DataEntityBase {

    private final DynamicObjectType type;

    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public Object getPkValue() {
        return type.getPrimaryKey() == null ? values.get("id") : get("id");
    }

    /** Whether the property holds a value that was loaded or set (unset ones read as defaults). */
    public boolean holds(String name) {
        DynamicProperty property = type.getProperty(name);
        return property != null && values.containsKey(property.getName());
    }

    public Object get(String name) {
        DynamicProperty property = type.getProperty(name);
        if (property != null) {
            return value(property);
        }
        if (name.endsWith("_id")) {
            DynamicProperty ref = type.getProperty(name.substring(0, name.length() - 3));
            if (ref instanceof BasedataProp) {
                Object value = values.get(ref.getName());
                return value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : Orm.emptyToZero(value);
            }
        }
        int dot = name.indexOf('.');
        if (dot > 0 && type.getProperty(name.substring(0, dot)) != null) {
            Object head = get(name.substring(0, dot));
            return head instanceof DynamicObject ? ((DynamicObject) head).get(name.substring(dot + 1)) : null;
        }
        throw new IllegalArgumentException("Entity " + type.getName() + " has no property " + name);
    }

    private Object value(DynamicProperty property) {
        String name = property.getName();
        if (!values.containsKey(name)) {
            Object value = Orm.defaultValue(property);
            if (property instanceof EntryProp || property instanceof MuliLangTextProp) {
                values.put(name, value);
            }
            return value;
        }
        Object value = values.get(name);
        if (property instanceof BasedataProp && value != null && !(value instanceof DynamicObject)) {
            value = Orm.reference((BasedataProp) property, value);
            values.put(name, value);
        }
        return value;
    }

    public void set(String name, Object value) {
        DynamicProperty property = type.getProperty(name);
        if (property == null && name.endsWith("_id") && type.getProperty(name.substring(0, name.length() - 3)) instanceof BasedataProp) {
            property = type.getProperty(name.substring(0, name.length() - 3));
        }
        if (property == null) {
            throw new IllegalArgumentException("Entity " + type.getName() + " has no property " + name);
        }
        if (property instanceof MuliLangTextProp && !(value instanceof OrmLocaleValue)) {
            value = value instanceof Map ? new OrmLocaleValue((Map<String, String>) value) : localeValue(value);
        }
        if (property instanceof EntryProp && value instanceof DynamicObjectCollection && ((DynamicObjectCollection) value).getDynamicObjectType() == null) {
            DynamicObjectCollection typed = new DynamicObjectCollection(((EntryProp) property).getItemType());
            typed.addAll((DynamicObjectCollection) value);
            value = typed;
        }
        values.put(property.getName(), value);
    }

    private static OrmLocaleValue localeValue(Object value) {
        OrmLocaleValue locale = new OrmLocaleValue();
        if (value != null) {
            locale.setLocaleValue(value.toString());
        }
        return locale;
    }

    public String getString(String name) {
        Object value = get(name);
        if (value instanceof LocaleString) {
            return ((LocaleString) value).getLocaleValue();
        }
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        return value == null ? null : value.toString();
    }

    public long getLong(String name) {
        Object value = get(name);
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        return value == null || value.toString().trim().isEmpty() ? 0L : Long.parseLong(value.toString().trim());
    }

    public int getInt(String name) {
        return (int) getLong(name);
    }

    public boolean getBoolean(String name) {
        return Orm.toBoolean(get(name));
    }

    public Date getDate(String name) {
        return (Date) get(name);
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) get(name);
    }

    public LocaleString getLocaleString(String name) {
        Object value = get(name);
        return value == null || value instanceof LocaleString ? (LocaleString) value : localeValue(value);
    }

    @Override
    public String toString() {
        return type.getName() + values;
    }
}
