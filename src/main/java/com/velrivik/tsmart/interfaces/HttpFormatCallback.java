package com.velrivik.tsmart.interfaces;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;
import com.velrivik.lib.httplib.base.HttpCallback;
import com.velrivik.lib.httplib.http.IHttpBaseTask;

import java.lang.reflect.Array;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Parses the cloud envelope {"status":int,"message":string,"data":any}. Status 0 gives
 * onSuccess(task, data) with data converted to T, any other status onFailure(task, status,
 * message); a body that is not an envelope, or data that does not fit T, gives
 * onFailure(task, 264, "Data parsing failed").
 * <p>
 * T is read from the subclass's generic superclass chain (anonymous classes and generic
 * intermediates such as HttpUICallback&lt;T&gt; both work). Data is never null: a missing or null
 * "data" becomes "" for String, false for Boolean, 0 for numbers, an empty JsonObject for
 * JsonObject/Object, an empty collection, map or array, and an empty instance for other
 * classes. For String, a JSON string is delivered as is and any other value as its JSON text;
 * for JsonObject, a non-object value gives an empty JsonObject; for a collection, a page object
 * {"list":[..]} gives its list.
 */
public abstract class HttpFormatCallback<T> implements HttpCallback {
    /**
     * HttpPageDataCallback uses the same code and text, so both callbacks report a bad body alike.
     */
    public static final int CODE_PARSE_ERROR = 264;
    public static final String MSG_PARSE_ERROR = "Data parsing failed";

    /**
     * Gson for response data: skips the fields of java.util.Observable (TBDevice extends it) and
     * reads untyped numbers as Long when integral, else Double.
     */
    static final Gson GSON = new GsonBuilder()
            .setExclusionStrategies(new ExclusionStrategy() {
                @Override
                public boolean shouldSkipField(FieldAttributes f) {
                    // Matching on the declaring class skips only Observable's own fields and keeps
                    // every field a subclass declares.
                    return "java.util.Observable".equals(f.getDeclaringClass().getName());
                }

                @Override
                public boolean shouldSkipClass(Class<?> clazz) {
                    return false;
                }
            })
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
            .create();

    public abstract void onSuccess(IHttpBaseTask task, T data);

    @Override
    public abstract void onFailure(IHttpBaseTask task, int code, String msg);

    @Override
    @SuppressWarnings("unchecked")
    public void onFormatData(IHttpBaseTask task, String body) {
        // Checked before status, since a body that is not an envelope has no status to report.
        Envelope envelope = Envelope.parse(body);
        if (envelope == null) {
            onFailure(task, CODE_PARSE_ERROR, MSG_PARSE_ERROR);
            return;
        }
        // A nonzero status goes straight to onFailure with the server's message, and data is not
        // read.
        if (envelope.status != 0) {
            onFailure(task, envelope.status, envelope.message);
            return;
        }
        T data;
        try {
            // T is resolved from the runtime subclass on every call; an exception while converting
            // counts as a parse failure.
            data = (T) convert(envelope.data, resolveTypeArgument(getClass(), HttpFormatCallback.class));
        } catch (RuntimeException e) {
            data = null;
        }
        // Null means no T could be made. For example, a missing data with T an enum gives 264,
        // because emptyValue has no empty enum.
        if (data == null) {
            onFailure(task, CODE_PARSE_ERROR, MSG_PARSE_ERROR);
            return;
        }
        onSuccess(task, data);
    }

    /**
     * Converts envelope data to the given type following the rules in the class comment; returns
     * null only when no value of that type can be made.
     */
    static Object convert(JsonElement data, Type type) {
        // Compares by raw class, so List<Foo> is handled as List.
        Class<?> raw = rawType(type);
        if (data == null || data.isJsonNull()) {
            return emptyValue(type, raw);
        }
        // Example: data "x" gives x without quotes, 12 gives "12", and {"a":1} gives the text
        // {"a":1}.
        if (raw == String.class) {
            if (data.isJsonPrimitive() && data.getAsJsonPrimitive().isString()) {
                return data.getAsString();
            }
            return data.toString();
        }
        // A present value comes back as the JsonElement itself, not as a map; a missing one
        // becomes an empty JsonObject.
        if (raw == Object.class || raw == JsonElement.class) {
            return data;
        }
        if (raw == JsonObject.class) {
            return data.isJsonObject() ? data : new JsonObject();
        }
        if (raw == JsonArray.class) {
            return data.isJsonArray() ? data : new JsonArray();
        }
        if (raw == JsonPrimitive.class) {
            // A non-primitive value is wrapped as a string primitive that holds its JSON text.
            return data.isJsonPrimitive() ? data : new JsonPrimitive(data.toString());
        }
        // Example: 1 or 0.5 gives true and 0 gives false; a non-numeric value is left to Gson.
        if ((raw == Boolean.class || raw == boolean.class) && data.isJsonPrimitive()
                && data.getAsJsonPrimitive().isNumber()) {
            return data.getAsDouble() != 0;
        }
        if (Collection.class.isAssignableFrom(raw) && data.isJsonObject()) {
            // An object where a plain list is expected: a page gives its list, any other object
            // an empty list.
            JsonElement list = data.getAsJsonObject().get("list");
            if (list == null || !list.isJsonArray()) {
                return emptyValue(type, raw);
            }
            data = list;
        }
        // If Gson returns null, the empty value is used, the same as for a missing data.
        Object value = GSON.fromJson(data, type);
        return value == null ? emptyValue(type, raw) : value;
    }

    /**
     * The value delivered for a missing data. It returns null only for enums, JsonPrimitive and
     * primitives not listed here, such as char; the caller reports that as a parse failure.
     */
    static Object emptyValue(Type type, Class<?> raw) {
        if (raw == String.class) {
            return "";
        }
        if (raw == Boolean.class || raw == boolean.class) {
            return Boolean.FALSE;
        }
        // Number has no empty value of its own, so Integer 0 is returned.
        if (raw == Integer.class || raw == int.class || raw == Number.class) {
            return 0;
        }
        if (raw == Long.class || raw == long.class) {
            return 0L;
        }
        if (raw == Double.class || raw == double.class) {
            return 0d;
        }
        if (raw == Float.class || raw == float.class) {
            return 0f;
        }
        if (raw == Short.class || raw == short.class) {
            return (short) 0;
        }
        if (raw == Byte.class || raw == byte.class) {
            return (byte) 0;
        }
        if (raw == BigDecimal.class) {
            return BigDecimal.ZERO;
        }
        if (raw == BigInteger.class) {
            return BigInteger.ZERO;
        }
        // Object and JsonElement get {} rather than null, so an Object callback still gets a
        // value.
        if (raw == Object.class || raw == JsonElement.class || raw == JsonObject.class) {
            return new JsonObject();
        }
        if (raw == JsonArray.class) {
            return new JsonArray();
        }
        if (raw.isArray()) {
            return Array.newInstance(raw.getComponentType(), 0);
        }
        if (raw.isEnum() || raw.isPrimitive() || raw == JsonPrimitive.class) {
            return null;
        }
        if (Collection.class.isAssignableFrom(raw)) {
            // Built by Gson from the full type, so the collection class is the one Gson makes for
            // it, e.g. ArrayList for List.
            return GSON.fromJson("[]", type);
        }
        // Maps and plain classes.
        return GSON.fromJson("{}", type);
    }

    /**
     * Resolves the first type argument of target as bound by start's superclass chain.
     */
    static Type resolveTypeArgument(Class<?> start, Class<?> target) {
        Map<TypeVariable<?>, Type> bindings = new HashMap<>();
        Class<?> cls = start;
        // Walks up to target, binding each superclass's type parameters to the arguments given,
        // with earlier bindings substituted in. Example: A extends HttpUICallback<List<Foo>> binds
        // HttpUICallback's T to List<Foo>; HttpUICallback<T> extends HttpFormatCallback<T> then
        // binds HttpFormatCallback's T to List<Foo>.
        while (cls != null && cls != target) {
            Type superType = cls.getGenericSuperclass();
            // Null for an interface, where no binding can be found.
            if (superType == null) {
                return Object.class;
            }
            Class<?> superRaw = rawType(superType);
            if (superType instanceof ParameterizedType) {
                Type[] args = ((ParameterizedType) superType).getActualTypeArguments();
                TypeVariable<?>[] vars = superRaw.getTypeParameters();
                for (int i = 0; i < vars.length && i < args.length; i++) {
                    bindings.put(vars[i], substitute(args[i], bindings));
                }
            }
            cls = superRaw;
        }
        // target is not in the chain of start.
        if (cls == null) {
            return Object.class;
        }
        // Only the first type parameter is read; both callbacks here declare one.
        Type result = bindings.get(target.getTypeParameters()[0]);
        if (result == null) {
            return Object.class;
        }
        if (result instanceof TypeVariable) {
            // Left open by a generic subclass: fall back to the variable's bound.
            Type[] bounds = ((TypeVariable<?>) result).getBounds();
            // A bound that is itself a variable is not followed further.
            return bounds.length > 0 && !(bounds[0] instanceof TypeVariable) ? bounds[0] : Object.class;
        }
        return result;
    }

    /**
     * Replaces bound type variables inside type. When nothing changes it returns the same
     * instance, which the identity checks in the callers rely on.
     */
    private static Type substitute(Type type, Map<TypeVariable<?>, Type> bindings) {
        if (type instanceof TypeVariable) {
            Type bound = bindings.get(type);
            return bound != null ? bound : type;
        }
        if (type instanceof ParameterizedType) {
            ParameterizedType p = (ParameterizedType) type;
            Type[] args = p.getActualTypeArguments();
            Type[] resolved = new Type[args.length];
            boolean changed = false;
            for (int i = 0; i < args.length; i++) {
                resolved[i] = substitute(args[i], bindings);
                changed |= resolved[i] != args[i];
            }
            // A new type is built only if an argument changed.
            return changed ? TypeToken.getParameterized(p.getRawType(), resolved).getType() : type;
        }
        if (type instanceof GenericArrayType) {
            Type component = ((GenericArrayType) type).getGenericComponentType();
            Type resolved = substitute(component, bindings);
            return resolved == component ? type : TypeToken.getArray(resolved).getType();
        }
        if (type instanceof WildcardType) {
            WildcardType w = (WildcardType) type;
            Type[] lower = w.getLowerBounds();
            // The wildcard is dropped: ? super Bar gives Bar, ? extends Foo gives Foo, and ? gives
            // Object.
            Type bound = lower.length > 0 ? lower[0] : w.getUpperBounds()[0];
            return substitute(bound, bindings);
        }
        return type;
    }

    /**
     * The erasure of type; a variable or wildcard erases to its first bound, or to Object if it
     * has none.
     */
    static Class<?> rawType(Type type) {
        if (type instanceof Class) {
            return (Class<?>) type;
        }
        if (type instanceof ParameterizedType) {
            return rawType(((ParameterizedType) type).getRawType());
        }
        if (type instanceof GenericArrayType) {
            Class<?> component = rawType(((GenericArrayType) type).getGenericComponentType());
            // Builds an empty array only to get its class, e.g. Foo[].class.
            return Array.newInstance(component, 0).getClass();
        }
        if (type instanceof WildcardType) {
            return rawType(((WildcardType) type).getUpperBounds()[0]);
        }
        if (type instanceof TypeVariable) {
            Type[] bounds = ((TypeVariable<?>) type).getBounds();
            return bounds.length > 0 ? rawType(bounds[0]) : Object.class;
        }
        return Object.class;
    }

    /**
     * The parsed envelope; parse returns null when the body is not a JSON object with a numeric
     * "status".
     */
    public static final class Envelope {
        public final int status;
        public final String message;
        final JsonElement data;

        private Envelope(int status, String message, JsonElement data) {
            this.status = status;
            this.message = message;
            this.data = data;
        }

        public static Envelope parse(String body) {
            if (body == null || body.trim().isEmpty()) {
                return null;
            }
            try {
                JsonElement root = JsonParser.parseString(body);
                if (!root.isJsonObject()) {
                    return null;
                }
                JsonObject object = root.getAsJsonObject();
                JsonElement status = object.get("status");
                // A string status passes this check. Digits are read by getAsInt; any other string
                // throws and is caught below, returning null. A number such as 1.5 is cut to 1.
                if (status == null || !status.isJsonPrimitive()) {
                    return null;
                }
                int code = status.getAsInt();
                JsonElement message = object.get("message");
                String text;
                // message is never null, so onFailure always gets a string; an object or array
                // arrives as its JSON text.
                if (message == null || message.isJsonNull()) {
                    text = "";
                } else if (message.isJsonPrimitive()) {
                    text = message.getAsString();
                } else {
                    text = message.toString();
                }
                JsonElement data = object.get("data");
                // JSON null data is stored as null, so convert treats it like a missing field.
                return new Envelope(code, text, data == null || data.isJsonNull() ? null : data);
            } catch (RuntimeException e) {
                return null;
            }
        }
    }
}
