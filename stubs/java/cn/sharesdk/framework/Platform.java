// Stand-in for ShareSDK (cn.sharesdk.framework), which no package registry serves.
package cn.sharesdk.framework;

/** A share target (a social network), known by its name. */
public class Platform {
    private final String name;

    public Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
