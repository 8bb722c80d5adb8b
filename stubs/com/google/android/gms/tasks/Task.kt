// A stand-in for Play services' Task (com.google.android.gms.tasks), as far as the Cast stand-in
// returns one: an already completed task holding its result.
package com.google.android.gms.tasks

class Task<T>(val result: T)
