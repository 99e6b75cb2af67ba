package com.meltetix.kegel

import androidx.lifecycle.ViewModelProvider
import androidx.room.Room
import org.robolectric.RuntimeEnvironment

/** The database the screens open, for a test to read or fill. */
fun appDatabase() = Room.databaseBuilder(RuntimeEnvironment.getApplication(), AppDatabase::class.java, "sessions")
    .allowMainThreadQueries().build()

/**
 * The lifecycle library keeps the first Application it sees in a static factory; Robolectric makes
 * a new Application for every test, so each test forgets the last one's before its screens start.
 */
fun forgetTheLastTestsApplication() {
    ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance")
        .apply { isAccessible = true }.set(null, null)
}
