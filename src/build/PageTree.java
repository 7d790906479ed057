/*
 * Converts a line-based text description of menus and pages into a binary file written with
 * DataOutputStream. main reads each line, skips blanks and '#' comments, turns each menu or page
 * line into a Node of key=value fields, and attaches each item or link line that follows to the
 * latest node. After every line parses, it writes the version, a zero short, the node count and
 * one record per node through writeMenu or writePage, then saves the buffer. A malformed line
 * throws an IllegalArgumentException that names its line.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Writes the page tree asset resource.dat from its text source (src/main/pages/pages.txt), in the
 * layout app/node/NodeStore and NodeFactory read. Usage: java PageTree.java pages.txt resource.dat
 */
public class PageTree {
    // node type bits (flag & 0x3f00000), as NodeFactory.createNode maps them
    static final Map<String, Integer> PAGE_TYPES = Map.of("stock", 0, "multi", 0x1a00000, "dialog", 0x1d00000, "navi", 0x1f00000);
    /**
     * The menu kind is ORed into bits 16-19, so kind=3 gives 0x1830000.
     */
    static final int MENU_TYPE = 0x1800000;

    /**
     * One menu or page line: f holds its key=value fields, and children holds the item or link
     * lines that followed it, in file order.
     */
    static class Node {
        boolean menu;
        int id;
        Map<String, String> f;
        List<Map<String, String>> children = new ArrayList<>();
    }

    public static void main(String[] args) throws IOException {
        List<String> lines = Files.readAllLines(Paths.get(args[0]), StandardCharsets.UTF_8);
        String version = "1.0";
        List<Node> nodes = new ArrayList<>();
        int n = 0;
        for (String raw : lines) {
            // n counts every physical line, blank and comment ones included, so error messages
            // give the real file line.
            n++;
            String line = raw.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            // Tokens split on whitespace, so no value can contain a space.
            String[] parts = line.split("\\s+");
            switch (parts[0]) {
                case "version":
                    // A later version line replaces an earlier one; without any, "1.0" is written.
                    version = parts[1];
                    break;
                case "menu":
                case "page": {
                    Node node = new Node();
                    node.menu = parts[0].equals("menu");
                    node.id = Integer.parseInt(parts[1]);
                    node.f = fields(parts, 2, n);
                    nodes.add(node);
                    break;
                }
                case "item":
                case "link":
                    // An item must follow a menu and a link must follow a page: a link after a
                    // menu compares true with false and throws.
                    if (nodes.isEmpty() || nodes.get(nodes.size() - 1).menu != parts[0].equals("item")) {
                        throw new IllegalArgumentException("line " + n + ": " + parts[0] + " outside its node");
                    }
                    nodes.get(nodes.size() - 1).children.add(fields(parts, 1, n));
                    break;
                default:
                    throw new IllegalArgumentException("line " + n + ": unknown entry " + parts[0]);
            }
        }
        // Everything is buffered first, so a check that throws while writing a record leaves the
        // target file untouched.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeUTF(version);
        out.writeShort(0); // no codes
        out.writeShort(nodes.size());
        for (Node node : nodes) {
            if (node.menu) {
                writeMenu(out, node);
            } else {
                writePage(out, node);
            }
        }
        out.flush();
        Path target = Paths.get(args[1]);
        // A bare file name has no parent, so no directory is created.
        if (target.getParent() != null) {
            Files.createDirectories(target.getParent());
        }
        Files.write(target, bytes.toByteArray());
    }

    /**
     * Each token splits at its first '=', so "title=a=b" gives key title and value "a=b". eq <= 0
     * rejects a token with no '=' or with an empty key. A repeated key keeps its last value.
     */
    static Map<String, String> fields(String[] parts, int from, int line) {
        Map<String, String> f = new HashMap<>();
        for (int i = from; i < parts.length; i++) {
            int eq = parts[i].indexOf('=');
            if (eq <= 0) {
                throw new IllegalArgumentException("line " + line + ": expected key=value, got " + parts[i]);
            }
            f.put(parts[i].substring(0, eq), parts[i].substring(eq + 1));
        }
        return f;
    }

    /**
     * A missing or empty value reads as 0; any other non-number throws NumberFormatException.
     */
    static int num(Map<String, String> f, String key) {
        String v = f.get(key);
        return v == null || v.isEmpty() ? 0 : Integer.parseInt(v);
    }

    static String str(Map<String, String> f, String key) {
        String v = f.get(key);
        return v == null ? "" : v;
    }

    // record: int flag, short id, UTF label, byte count, byte selected, then the children
    static void writeMenu(DataOutputStream out, Node node) throws IOException {
        // The item count is written as a single byte, and this range keeps it between 1 and 127.
        if (node.children.isEmpty() || node.children.size() > 127) {
            throw new IllegalArgumentException("menu " + node.id + ": needs 1-127 items");
        }
        // kind=18 is masked to 2 and gives 0x1820000.
        out.writeInt(MENU_TYPE | ((num(node.f, "kind") & 0xf) << 16));
        out.writeShort(node.id);
        out.writeUTF(str(node.f, "label"));
        out.writeByte(node.children.size());
        out.writeByte(num(node.f, "selected"));
        for (Map<String, String> c : node.children) {
            out.writeShort(num(c, "id"));
            out.writeInt(num(c, "kind"));
            out.writeShort(num(c, "data"));
            out.writeShort(0); // skipped by the reader
            out.writeShort(num(c, "option"));
            out.writeUTF(str(c, "title"));
            out.writeUTF(str(c, "text"));
            out.writeUTF(str(c, "style"));
        }
    }

    // record: int flag, short id, shorts mode/index/left/status, UTF title, short total, UTF label,
    // byte count, then (when items exist) one byte and the link items
    static void writePage(DataOutputStream out, Node node) throws IOException {
        // A page with no type looks up "" and throws here.
        Integer type = PAGE_TYPES.get(str(node.f, "type"));
        if (type == null) {
            throw new IllegalArgumentException("page " + node.id + ": type must be one of " + PAGE_TYPES.keySet());
        }
        out.writeInt(type);
        out.writeShort(node.id);
        out.writeShort(num(node.f, "mode"));
        out.writeShort(num(node.f, "index"));
        out.writeShort(num(node.f, "left"));
        out.writeShort(num(node.f, "status"));
        out.writeUTF(str(node.f, "title"));
        out.writeShort(num(node.f, "total"));
        out.writeUTF(str(node.f, "label"));
        out.writeByte(node.children.size());
        if (!node.children.isEmpty()) {
            out.writeByte(0);
            for (Map<String, String> c : node.children) {
                // low word = target page, high word = the link's second value (LinkItem)
                out.writeInt((num(c, "high") << 16) | (num(c, "target") & 0xffff));
                out.writeUTF(str(c, "title"));
                out.writeUTF(str(c, "label"));
            }
        }
    }
}
