/*
 * Reads and resets the file named by the ENGINE_LOG environment variable, where each call that
 * reaches the engine is appended as a line. Tests clear it, act, then search the lines by prefix.
 */
package com.ea.games.simsfreeplay;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/** What the engine stand-in printed: the lines it appends to the file ENGINE_LOG names. */
public final class EngineLog
{
	private static Path path()
	{
		// The variable is read again on every call, so it must be set for the whole run.
		return Paths.get(System.getenv("ENGINE_LOG"));
	}

	/** Forgets the calls made so far. */
	public static void clear() throws IOException
	{
		Files.write(path(), new byte[0]);
	}

	/** The calls since the last clear, one "engine: Class.method(args)" line each. */
	public static List<String> lines() throws IOException
	{
		// A missing file reads as no calls.
		return Files.exists(path()) ? Files.readAllLines(path(), StandardCharsets.UTF_8) : new ArrayList<String>();
	}

	/** Whether a call line starting with the given text, such as "AndroidTools.NativeInit(", was made. */
	public static boolean has(String call) throws IOException
	{
		for (String line : lines())
			if (line.startsWith("engine: " + call))
				return true;
		return false;
	}
}
