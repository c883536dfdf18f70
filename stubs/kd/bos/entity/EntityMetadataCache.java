/*
 * Stand-in of the platform's metadata cache: builds every entity type once from the plain
 * metadata files on the class path, metadata/hrptmc-entities.txt (the project's own entities)
 * and metadata/host-entities.txt (the platform's). The format is told at the top of each file.
 */
package kd.bos.entity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Date;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.entity.property.OrgProp;
import kd.bos.exception.KDBizException;
import kd.bos.ext.hr.entity.property.AdminOrgFieldProp;

public class EntityMetadataCache {

    private static final String[] FILES = {"metadata/hrptmc-entities.txt", "metadata/host-entities.txt"};

    private static Map<String, MainEntityType> types;

    public static MainEntityType getDataEntityType(String entityNumber) {
        MainEntityType type = getAll().get(entityNumber);
        if (type == null) {
            throw new KDBizException("No metadata for entity " + entityNumber);
        }
        return type;
    }

    /** Every entity of the metadata files, by number (the stand-in's store makes their tables). */
    public static synchronized Map<String, MainEntityType> getAll() {
        if (types == null) {
            Map<String, MainEntityType> all = new LinkedHashMap<>();
            for (String file : FILES) {
                InputStream in = EntityMetadataCache.class.getClassLoader().getResourceAsStream(file);
                if (in != null) {
                    parse(in, all);
                }
            }
            types = all;
        }
        return types;
    }

    private static void parse(InputStream in, Map<String, MainEntityType> all) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            Deque<Object[]> owners = new ArrayDeque<>();
            String line;
            while ((line = reader.readLine()) != null) {
                String text = line.trim();
                if (text.isEmpty() || text.startsWith("#")) {
                    continue;
                }
                int indent = line.indexOf(text.charAt(0));
                String[] tokens = text.split("\\s+");
                Map<String, String> options = options(tokens);
                if (indent == 0) {
                    MainEntityType type = entity(tokens, options);
                    all.put(type.getName(), type);
                    owners.clear();
                    owners.push(new Object[]{indent, type});
                    continue;
                }
                while ((int) owners.peek()[0] >= indent) {
                    owners.pop();
                }
                DynamicObjectType owner = (DynamicObjectType) owners.peek()[1];
                DynamicProperty property = property(tokens, options);
                owner.addProperty(property);
                if (property instanceof EntryProp && !(property instanceof MulBasedataProp)) {
                    owners.push(new Object[]{indent, ((EntryProp) property).getItemType()});
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static Map<String, String> options(String[] tokens) {
        Map<String, String> options = new HashMap<>();
        for (String token : tokens) {
            int at = token.indexOf('=');
            if (at > 0) {
                options.put(token.substring(0, at), token.substring(at + 1));
            }
        }
        return options;
    }

    private static MainEntityType entity(String[] tokens, Map<String, String> options) {
        String app = options.getOrDefault("app", "");
        String route = options.getOrDefault("route", "hr");
        MainEntityType type = tokens.length > 2 && "basedata".equals(tokens[2])
                ? new BasedataEntityType(tokens[0], tokens[1], app, route, options.getOrDefault("name", "name"))
                : new BillEntityType(tokens[0], tokens[1], app, route);
        type.addProperty(primaryKey(options.getOrDefault("pk", "fid"), options));
        if (options.containsKey("caption")) {
            type.setDisplayName(new LocaleString(options.get("caption")));
        }
        return type;
    }

    private static DynamicProperty primaryKey(String column, Map<String, String> options) {
        return "string".equals(options.get("pktype")) ? new FieldProp("id", column, String.class, "text") : new LongProp("id", column);
    }

    private static DynamicProperty property(String[] tokens, Map<String, String> options) {
        String name = tokens[0];
        String column = "-".equals(tokens[1]) ? "" : tokens[1];
        String target = tokens.length > 3 ? tokens[3] : null;
        switch (tokens[2]) {
            case "text":
                return new FieldProp(name, column, String.class, "text");
            case "combo":
                return new FieldProp(name, column, String.class, "enum");
            case "long":
                return new LongProp(name, column);
            case "int":
                return new FieldProp(name, column, int.class, "number");
            case "bool":
                return new FieldProp(name, column, boolean.class, "checkbox");
            case "decimal":
                return new FieldProp(name, column, BigDecimal.class, "number");
            case "date":
                return new FieldProp(name, column, Date.class, "date");
            case "mltext":
                return new MuliLangTextProp(name, column);
            case "ref":
                return new BasedataProp(name, column, target);
            case "org":
                return new OrgProp(name, column, target, options.getOrDefault("func", "01"));
            case "adminorg":
                return new AdminOrgFieldProp(name, column, target, options.getOrDefault("classify", ""));
            case "mulref":
                return new MulBasedataProp(name, column, target);
            case "entry":
                DynamicObjectType itemType = new DynamicObjectType(name, column);
                itemType.addProperty(primaryKey(options.getOrDefault("pk", "fentryid"), options));
                return new EntryProp(name, itemType, options.getOrDefault("parent", "fid"));
            default:
                throw new IllegalArgumentException("Unknown field type " + tokens[2] + " of " + name);
        }
    }
}
