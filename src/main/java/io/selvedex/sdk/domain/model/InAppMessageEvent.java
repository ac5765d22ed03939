/*
 * Kinds of in-app message event, handled by InAppMessageManager.close.
 */
package io.selvedex.sdk.domain.model;

public enum InAppMessageEvent {
    ON_CLICK_FROM_CLOSE_BUTTON,
    OPEN_DEEPLINK,
    OPEN_DEEPLINK_AND_CLOSE,
    ERROR
}
