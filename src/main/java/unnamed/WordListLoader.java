/*
 * Loads word lists from a directory into two sets by comparing each word's weight plus bonus with
 * the threshold kept in options.mode. Words from negative.*.txt files at or above the threshold go
 * into highScoreWords. Then positive.*.txt files add words below the threshold to lowScoreWords
 * and remove words at or above it from highScoreWords, so negative files must be read first.
 * formatWordSet prints a set sorted by the collator.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.Collator;
import java.util.Arrays;
import java.util.HashSet;

public final class WordListLoader
{
	private final IndexerFrame frame;
	final SortOptions options;
	private final File directory;
	/**
	 * Strength 1 is Collator.SECONDARY: sorting ignores case differences but not accents.
	 */
	private final Collator collator = Collator.getInstance();
	private WordListState pendingState;
	final HashSet highScoreWords = new HashSet();
	final HashSet lowScoreWords = new HashSet();
	
	WordListLoader(final IndexerFrame frame, final File directory)
	{
		this.frame = frame;
		this.directory = directory;
		this.options = frame.sortOptions;
		this.collator.setStrength(1);
		// Cleared first, so that the call below loads the lists even when options.mode is 2.
		this.options.mode = 0;
		this.setThreshold(2);
	}
	
	public final void setThreshold(final int threshold)
	{
		// Passing the current threshold keeps the loaded sets; any other value clears both sets
		// and reloads from disk, high list first.
		if (threshold == this.options.mode) {
			final WordListState current = this.pendingState;
			return;
		}
		
		this.options.mode = threshold;
		this.pendingState = null;
		this.highScoreWords.clear();
		this.lowScoreWords.clear();
		this.loadHighScoreWords();
		this.loadLowScoreWords();
	}
	
	private void loadLowScoreWords()
	{
		final String[] files;
		// list returns null when the directory cannot be read; that case and an empty match both
		// log message 348 at level 3 and leave the set unchanged.
		if (((files = this.directory.list((dir, name) -> {
			if (name.startsWith("positive.") && name.endsWith(".txt")) {
				return true;
			}
			return false;
		})) == null) || (files.length == 0)) 
		{
			this.frame.log(3, Messages.getString(348) + '\n');
			return;
		}
		this.frame.log(0, Messages.getString(347) + '\n');
		
		int idx = files.length;
		while (idx-- > 0) {
			try (final BufferedReader reader = this.openWordFile(files[idx])) {
				String line;
				while ((line = reader.readLine()) != null) {
					final WeightedWord entry;
					if ((entry = parseLine(line)) != null) {
						final WordListState current = this.pendingState;
						// For example, with threshold 2, weight 1 plus bonus 0 goes into
						// lowScoreWords, while weight 2 plus bonus 0 removes the word from
						// highScoreWords.
						if (entry.baseWeight + entry.bonus < this.options.mode) {
							this.lowScoreWords.add(entry.name);
						} else if (this.highScoreWords.contains(entry.name)) {
							this.highScoreWords.remove(
									entry.name);
						}
					}
				}
				this.frame.log(1, files[idx] + '\n');
			}
			catch (Exception e) {
				this.frame.logError(new StringBuilder(
						200).append(
						Messages.getString(346)).append(
						files[idx]).toString(), e);
			}
		}
		this.frame.log(1, "\n");
	}
	
	// The first line of a word file names its encoding.
	private BufferedReader openWordFile(final String fileName) 
			throws IOException
	{
		final BufferedReader reader;
		String encodingName = null;
		final BufferedReader reader2;
		String testLine;
		final File wordFile = new File(this.directory, fileName);
		// The first line is read as ISO-8859-1; if it names that charset, this reader is returned
		// already past that line.
		if ((testLine = (reader = new BufferedReader(new InputStreamReader(
				Files.newInputStream(wordFile.toPath()), 
				StandardCharsets.ISO_8859_1))).readLine()) != null) 
		{
			encodingName = testLine.trim();
			if ("ISO-8859-1".equals(encodingName)) {
				return reader;
			}
		}
		reader.close();
		// An empty file has no name line and is rejected.
		if (encodingName == null) {
			throw new IOException("unknown encoding: ".concat(
					String.valueOf(encodingName)));
		}
		final InputStream stream = Files.newInputStream(wordFile.toPath());
		final InputStreamReader streamReader;
		try {
			// An unknown charset name throws UnsupportedEncodingException, an IOException, after
			// the stream is closed.
			streamReader = new InputStreamReader(stream, encodingName);
		}
		catch (IOException | RuntimeException e) {
			stream.close();
			throw e;
		}
		// The reopened file's first line must decode to the same name again; the reader returned
		// is past that line.
		if (((testLine = (reader2 = 
				new BufferedReader(streamReader)).readLine()) != null) 
				&& (encodingName.equals(testLine.trim()))) 
		{
			return reader2;
		}
		reader2.close();
		throw new IOException("unknown encoding: ".concat(
				String.valueOf(encodingName)));
	}
	
	private void loadHighScoreWords()
	{
		final String[] files;
		if (((files = this.directory.list((dir, name) -> {
			if (name.startsWith("negative.") && name.endsWith(".txt")) {
				return true;
			}
			return false;
		})) == null) || (files.length == 0)) 
		{
			this.frame.log(3, Messages.getString(350) + '\n');
			return;
		}
		this.frame.log(0, Messages.getString(349) + '\n');
		
		int idx = files.length;
		while (idx-- > 0) {
			try (final BufferedReader reader = this.openWordFile(files[idx])) {
				String line;
				while ((line = reader.readLine()) != null) {
					final WeightedWord entry;
					// A word is kept only when weight plus bonus reaches the threshold.
					if (((entry = parseLine(line)) != null) && (entry.baseWeight 
							+ entry.bonus >= this.options.mode)) 
					{
						final WordListState current = this.pendingState;
						this.highScoreWords.add(entry.name);
					}
				}
				this.frame.log(1, files[idx] + '\n');
			}
			catch (Exception e) {
				this.frame.logError(new StringBuilder(
						200).append(
						Messages.getString(346)).append(
						files[idx]).toString(), e);
			}
		}
		this.frame.log(1, "\n");
	}
	
	/**
	 * Blank lines and lines starting with '#' give null; otherwise only the first token of the
	 * trimmed line is used.
	 */
	private static WeightedWord parseLine(final String line)
	{
		final String trimmed;
		if ((line != null) && !(trimmed = line.trim()).isEmpty() 
				&& (trimmed.charAt(0) != '#')) 
		{
			return new WordTokenizer(trimmed).nextToken();
		}
		return null;
	}
	
	/**
	 * Copies the set into an array, sorts it with the collator and writes each word followed by a
	 * newline; an empty set gives "". The cast requires every element to be a String.
	 */
	final String formatWordSet(final HashSet wordSet)
	{
		final int wordCount;
		final String[] sortedWords = new String[wordCount = wordSet.size()];
		int idx = 0;
		for (final String word : (HashSet<String>) wordSet) {
			sortedWords[idx++] = word;
		}
		Arrays.sort(sortedWords, this.collator);
		final StringBuilder builder = new StringBuilder(wordCount * 10);
		idx = 0;
		while (idx < wordCount) {
			builder.append(sortedWords[idx++]).append('\n');
		}
		return builder.toString();
	}
}
