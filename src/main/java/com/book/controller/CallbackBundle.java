/*
 * Callback that receives a result Bundle and may throw any exception.
 */
package com.book.controller;

import android.os.Bundle;

public interface CallbackBundle {
    public void callback(Bundle bundle) throws Exception ;
}
