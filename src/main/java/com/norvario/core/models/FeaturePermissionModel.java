package com.norvario.core.models;

/**
 * One card of the intro permission screen: the feature type code, its title and description, the
 * permissions it asks for (", "-separated) and the titles of the app's features of that type.
 */
public class FeaturePermissionModel {
    private String type, title, description, permissions, features;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPermissions() {
        return permissions;
    }

    /**
     * The whole ", "-separated text is kept as one string; splitting it into single permissions is
     * left to whoever reads the model.
     */
    public void setPermissions(String permissions) {
        this.permissions = permissions;
    }

    public String getFeatures() {
        return features;
    }

    /**
     * Feature titles are joined into one string as well and stored exactly as given.
     */
    public void setFeatures(String features) {
        this.features = features;
    }
}
