/*
 * Stand-in backend: its state, in memory, seeded from seed.json (top-level keys are tables of rows). Handlers run
 * holding this object's lock, and so do these methods, so tests may read the state while the server works.
 */
package backend;

import com.google.gson.reflect.TypeToken;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;

public final class Data {
    final Map<String, List<Map<String, Object>>> tables;
    /** Verification codes by phone. */
    final Map<String, String> codes = new HashMap<>();

    Data(Map<String, List<Map<String, Object>>> tables) {
        this.tables = tables;
    }

    static Data seeded() {
        try (Reader in = new InputStreamReader(Data.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8)) {
            Map<String, List<Map<String, Object>>> t = Backend.GSON.fromJson(in,
                    new TypeToken<LinkedHashMap<String, List<LinkedHashMap<String, Object>>>>() { }.getType());
            return new Data(t);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The rows of a table (created empty if missing). */
    public synchronized List<Map<String, Object>> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    public synchronized List<Map<String, Object>> where(String table, Predicate<Map<String, Object>> p) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> row : table(table)) {
            if (p.test(row)) {
                out.add(row);
            }
        }
        return out;
    }

    /** The first row whose column equals value (numbers compare by value, others by text), or null. */
    public synchronized Map<String, Object> find(String table, String column, Object value) {
        for (Map<String, Object> row : table(table)) {
            if (same(row.get(column), value)) {
                return row;
            }
        }
        return null;
    }

    public static boolean same(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return ((Number) a).doubleValue() == ((Number) b).doubleValue();
        }
        if (a instanceof Number || b instanceof Number) {
            return Objects.equals(text(a), text(b));
        }
        return Objects.equals(a, b);
    }

    /** A value as text; whole numbers without ".0". */
    public static String text(Object v) {
        if (v instanceof Double && ((Double) v) == Math.rint((Double) v)) {
            return String.valueOf(((Double) v).longValue());
        }
        return v == null ? null : String.valueOf(v);
    }

    /** The next free id of a table's "id" column. */
    public synchronized long nextId(String table) {
        long max = 0;
        for (Map<String, Object> row : table(table)) {
            Object id = row.get("id");
            if (id instanceof Number) {
                max = Math.max(max, ((Number) id).longValue());
            }
        }
        return max + 1;
    }

    /** Adds a row, giving it the next id if it has none; returns it. */
    public synchronized Map<String, Object> insert(String table, Map<String, Object> row) {
        if (!row.containsKey("id")) {
            row.put("id", (double) nextId(table));
        }
        table(table).add(row);
        return row;
    }

    /** The member holding this token, or null. */
    public synchronized Map<String, Object> memberByToken(String token) {
        return token.isEmpty() ? null : find("members", "token", token);
    }

    /** Rows page by page (page counted from 1). */
    public static <T> List<T> page(List<T> rows, int page, int size) {
        int from = Math.max(0, (page - 1) * size);
        return from >= rows.size() ? new ArrayList<>() : new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + size)));
    }

    public static Map<String, Object> row(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }
}
