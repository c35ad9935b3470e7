/*
 * A three-way setting: TRUE and FALSE give a fixed boolean, while CHAPTER_DEFAULT passes through
 * whatever fallback the caller supplies to getValue.
 */
package com.renravia.tensurajs.ftbquests;

import dev.ftb.mods.ftblibrary.config.NameMap;

public enum ResetOption
{
	TRUE("true"),
	FALSE("false"),
	CHAPTER_DEFAULT("chapter_default");

	/**
	 * Lookup keyed by each constant's lowercase name, with TRUE as the default entry.
	 */
	public static final NameMap<ResetOption> NAME_MAP = NameMap.of(TRUE, values()).id(ResetOption::getName).create();
	private final String name;

	ResetOption(String n) { name = n; }
	public final String getName() { return name; }

	/**
	 * For example, CHAPTER_DEFAULT.getValue(false) returns false, and FALSE.getValue(true) also
	 * returns false.
	 */
	public final boolean getValue(boolean b) { return this == CHAPTER_DEFAULT ? b : this == TRUE; }
}
