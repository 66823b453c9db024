package app.base

/** Marks a dialog fragment that hosts its own content. */
interface DialogHost
