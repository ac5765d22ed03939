/*
 * Alignment with a single constant, CENTER, whose string value is "center".
 */
package io.selvedex.sdk.domain.model;

public enum TextAlignment {
    CENTER("center");

    private final String value;

    TextAlignment(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
