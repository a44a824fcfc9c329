/*
 * Orders string pairs by their first element, ignoring the second.
 */
package com.example.data

private class LineCapComparator<T> : Comparator<Pair<String,String>> { override fun compare(a: Pair<String,String>, b: Pair<String,String>) = compareValues(a.first, b.first) }
