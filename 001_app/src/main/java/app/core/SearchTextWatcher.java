/*
 * Keeps an AppDrawer in step with its search box: after each edit it stores the trimmed query,
 * shows or hides the clear button, and refreshes the app list.
 */
package app.core;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

public final class SearchTextWatcher implements TextWatcher {

    public final AppDrawer owner;

    public SearchTextWatcher(AppDrawer owner) {
        this.owner = owner;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        String raw = null;
        if (editable != null) {
            String s = editable.toString();
            if (s != null) {
                raw = kotlin.text.StringsKt.trim((CharSequence) s).toString();
            }
        }
        // A null Editable or string gives an empty query, which also hides the clear button.
        if (raw == null) {
            raw = "";
        }

        AppDrawer owner = this.owner;
        owner.searchQuery = raw;

        View clearBtn = owner.clearButton;
        if (clearBtn != null) {
            // INVISIBLE rather than GONE, so the hidden button still keeps its layout space.
            clearBtn.setVisibility(raw.length() == 0 ? View.INVISIBLE : View.VISIBLE);
        }

        // With suppressTextWatcher set, the query is still recorded but the list is not refreshed.
        // Any error from the refresh is swallowed.
        if (!owner.suppressTextWatcher) {
            try {
                owner.refreshAppList();
            } catch (Throwable ignored) {
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }
}
