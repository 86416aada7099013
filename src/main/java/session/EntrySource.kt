package session

/** Where map entries handed to an entries.EntryProcessor come from. */
interface EntrySource
