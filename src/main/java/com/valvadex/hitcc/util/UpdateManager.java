package com.valvadex.hitcc.util;

/** Written from its callers: the tree only declares a field of this type (MoreFragment); it has no members in use. */
public class UpdateManager {
}
