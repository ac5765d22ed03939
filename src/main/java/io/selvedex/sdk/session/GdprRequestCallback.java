/*
 * Handles the result of the GDPR request. An Error is logged and changes nothing. Any other result
 * saves the forget-me flag as true in the sdk_settings preferences. v.c.b reads that flag back
 * later.
 */
package io.selvedex.sdk.session;

import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.domain.function.Completion;
import io.selvedex.sdk.domain.model.Error;
import io.selvedex.sdk.domain.model.Response;
import io.selvedex.sdk.domain.model.Result;
import io.selvedex.sdk.setting.SettingKey;
import io.selvedex.sdk.setting.SettingUpdate;
import io.selvedex.sdk.store.SettingsStore;

public class GdprRequestCallback implements Completion<Result<Response>> {
    public final GdprSession session;

    public GdprRequestCallback(GdprSession session) {
        this.session = session;
    }

    @Override
    public void handle(Result<Response> result) {
        if (result instanceof Error) {
            AbxLog.e("GDPR Request failed: " + ((Error<Response>) result).message, true);
            return;
        }
        // A new SettingsStore over l.a writes the entry under the name of BOOLEAN_GDPR_FORGET_ME.
        // SettingUpdate keeps only the key and the value, so the priority, source and persist
        // arguments never reach storage.
        new SettingsStore(new io.selvedex.sdk.l.a(session.context), new io.selvedex.sdk.a.e()).save(
                new SettingUpdate(SettingKey.BOOLEAN_GDPR_FORGET_ME, true, 5, GdprRequestCallback.class.getName(), true));
    }
}
