// Stand-in for Minecraft's identifier: namespace:path, the namespace defaulting to minecraft.
package net.minecraft.resources;

public record Identifier(String namespace, String path) {
    public Identifier {
        // Invalid text throws IllegalArgumentException in this stub, where Minecraft's class
        // throws its own runtime exception.
        if (!namespace.matches("[a-z0-9_.-]+") || !path.matches("[a-z0-9_./-]*"))
            throw new IllegalArgumentException("Invalid identifier " + namespace + ":" + path);
    }

    public static Identifier fromNamespaceAndPath(String namespace, String path) {
        return new Identifier(namespace, path);
    }

    /** Null for text that breaks the rules. */
    public static Identifier tryParse(String text) {
        int colon = text.indexOf(':');
        try {
            return colon < 0 ? new Identifier("minecraft", text)
                    : new Identifier(text.substring(0, colon), text.substring(colon + 1));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public String getPath() { return path; }
    @Override public String toString() { return namespace + ":" + path; }
}
