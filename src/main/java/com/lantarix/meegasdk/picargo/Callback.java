/*
 * Receives the outcome of a Picargo page load: the parsed items, or failure.
 */
package com.lantarix.meegasdk.picargo;

import java.util.List;

public interface Callback {
    void onSuccess(List<Picargo> data);

    void onFail();
}
