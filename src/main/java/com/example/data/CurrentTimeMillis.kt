package com.example.data

// Wall-clock source used as a function reference.
internal val currentTimeMillis: () -> Long = System::currentTimeMillis
