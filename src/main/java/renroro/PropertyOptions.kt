package renroro

/** Options a caller may apply to a PropertyView; no caller sets any yet, so it holds none. */
class PropertyOptions
