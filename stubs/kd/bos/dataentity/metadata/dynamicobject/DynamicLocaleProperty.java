/*
 * Stand-in of the platform's localised dynamic property: a per-locale value computed at run time,
 * never stored. The metadata files declare none; callers only test for it.
 */
package kd.bos.dataentity.metadata.dynamicobject;

public class DynamicLocaleProperty extends DynamicProperty {

    public DynamicLocaleProperty(String name) {
        super(name, "", String.class);
    }
}
