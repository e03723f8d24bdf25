package com.veltetra.app.util

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/** The app's one preferences store, read and written through PrefsManager. */
val Context.appDataStore: DataStore<Preferences> by preferencesDataStore(name = "canton_prefs")
