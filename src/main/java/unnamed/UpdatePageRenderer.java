/*
 * Renders the HTML pages of the update feature: a directory listing, a result list read from a
 * cache archive, and a view of an update archive whose pages are fetched against a preset's
 * directories. Each render method sets filter and section and reads sort and view options into
 * state through loadParams. It then calls writeHeader, which starts a new html buffer, appends the
 * body and returns the buffer, with the page range taken from start and end after applyPaging.
 * updateMode is shared between the render methods and writeHeader: 0 shows updating as on, 1 as
 * off and 2 as view only. A non-null pendingDirectories on a preset marks an update in progress.
 */
package unnamed;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

public final class UpdatePageRenderer extends FileListingPage {
	/**
	 * Set by each render method before writeHeader runs, which reads it.
	 */
	private int updateMode = 0;
	private final MatchRatioComparator matchRatioComparator = new MatchRatioComparator();
	private final NameComparator2 nameComparator2 = new NameComparator2();
	
	public final String renderUpdate(String filter, File dirToSkip, MultiOptionMap opts) {
		// an earlier update is still pending: end it unless updating is requested
		WebAssistantSettings preset = state.currentSite;
		// Acts only when the request sets update to false; the default true leaves a pending
		// update open.
		if(preset.pendingDirectories != null && ! opts.getBoolean("update", true)) {	
			// With a main window the toggle button is clicked instead of calling
			// applyPendingDirectories directly.
			if(AppHolder.app instanceof MainWindow2) {
				((MainWindow2) AppHolder.app).toggleButton.doClick();
			}
			else
				preset.applyPendingDirectories();
		}
		
		// A still-pending update shows as on (0); otherwise the header is view only (2).
		updateMode = preset.pendingDirectories != null ? 0 : 2; 
		
		return super.renderListing(filter, dirToSkip);
	}
	
	public final String renderResults(String ruleSet,
			String currentUrl,
			String messages,
			File cacheArchive,
			UrlRule2[] rules,
			MultiOptionMap opts) {
		filter = ruleSet;
		section = currentUrl;
		
		// Must run before writeHeader, whose view selector reads the view value set here.
		loadParams(opts);
		
		writeHeader();
			
		ArchiveReader reader = new ArchiveReader();
		// A null collection and an empty one get different messages, 83 and 82.
		Collection<HttpHeaders []> records = reader.readPairs(cacheArchive);
		if(records == null) {
			html.append(Messages.getString(83));
		}
		else if(records.isEmpty()) {
			html.append(Messages.getString(82));
		}
		else {
			final Map<String, UrlEntry> pages = new HashMap<String, UrlEntry>();
			
			// Records are merged by the normalized key from ContentProcessor, so the first record
			// seen for each key is kept and later requests for the same page are skipped.
			records.forEach(pair -> {
				TimestampedRequest request = (TimestampedRequest) pair[0];
				Url compressedUrl = request.url;
			
				// Each URL is looked up in all configured directories with the given rules;
				// cacheFile is used only when the page was found cached.
				ContentProcessor proc = new ContentProcessor(compressedUrl, AppConfig.INSTANCE.allDirs, null, rules, 0, null);
				proc.process();
				proc.resolve();
				proc.checkCache();
				
				String normalizedUrl = proc.key;
			
				if(! pages.containsKey(normalizedUrl)) {  // skip duplicates
					UrlEntry page = new UrlEntry(request);
					
					if(proc.cached) {
						page.file = proc.cacheFile;
					}
					
					page.sourceName = proc.extension;
					
					pages.put(normalizedUrl, page);
				}
			});

			UrlEntry [] pageArr = new UrlEntry[pages.size()];
			pages.values().toArray(pageArr);
			Comparator comp;
			
			// Sort index 0 sorts by length, 1 by date and any other value by name.
			switch(state.difSort) {
			case 0:
				comp = lengthComparator; break;
			case 1:
				comp = dateComparator; break;
			default:
				comp = nameComparator;
			}
			
			Arrays.sort(pageArr, comp);
			
			// start and end, read right after this call, bound the slice that is fetched and
			// rendered.
			applyPaging(pageArr.length);
			
			UrlEntry [] resultsToFetch = new UrlEntry[end - start];
			System.arraycopy(pageArr, start, resultsToFetch, 0, resultsToFetch.length);
			
			// View 3 renders without refreshing titles first.
			if(view != 3) {
				PageFetcher task = new PageFetcher();
				task.refreshTitles(resultsToFetch, view);
			}
			
			SummaryHtmlRenderer summary = new SummaryHtmlRenderer(html, rules, messages);
			
			// View 1 is plain, 2 a table, 3 a detail table, and any other value the detailed list.
			switch(view) {
			case 1:
				summary.renderPlain(resultsToFetch);
				break;
			case 2:
				summary.renderTable(resultsToFetch);
				break;
			case 3:
				summary.renderDetailTable(resultsToFetch);
				break;
			default:
				summary.renderDetailed(resultsToFetch);
			}
		}
		
		writePageLinks();
		
		return html.toString();
	}
	
	public final String renderArchiveView(String ruleSet,
			String currentUrl,
			String messages,
			File updateCacheArchiv,
			MultiOptionMap opts) {
		// An empty rule set is stored as null, so writeHeader shows the plain title and help link
		// instead of breadcrumbs.
		filter = ruleSet.isEmpty() ? null : ruleSet;
		section = currentUrl;
		
		loadParams(opts);
		
		final MainWindow2 mainWindow = AppHolder.app instanceof MainWindow2 ? (MainWindow2) AppHolder.app : null;
	
		WebAssistantSettings preset = state.currentSite;
		
		// if another update is running
		if(preset.pendingDirectories != null) {
			// The main window's toggle button is clicked when there is one; otherwise the pending
			// directories are applied directly.
			if(mainWindow != null)
				mainWindow.toggleButton.doClick();
			else
				preset.applyPendingDirectories();
		}
		
		int errors = -1; // 0: no results, 1: directories invalid
		
		boolean updateCache = opts.getBoolean("update", true);
		
		// Updating is on (0) by default and off (1) with update=false; the checks below can still
		// turn it into view only (2).
		updateMode = updateCache ? 0 : 1;
		
		Collection<TimestampedRequest> records = null;
		StringBuilder dirInfo = new StringBuilder(500); // directory info
		File updateArchiv = null;
		WebAssistantSettings ruleSetData = null;
		
		final ArchiveReader reader = new ArchiveReader();
		
		// reader.buffer is read below for the preset name and both directory names.
		records = reader.readRecords(updateCacheArchiv);
		
		if(records == null) {
			updateMode = 2; // view
			dirInfo.append(Messages.getString(83));
		}
		else {
			// find the preset named in the archive
			String requestInfoPresetName = reader.buffer.findString("surfSet");
			// The preset is looked up by the name stored under surfSet, and the preset's own name
			// is what the info table shows.
			ruleSetData = state.sites.getSetAt(state.sites.indexOfName(requestInfoPresetName));
			requestInfoPresetName = ruleSetData.name;
			
			PathUtils pathUtils = new PathUtils();
			String updateCacheDir = reader.buffer.findString("cacheArchiv");
			// Both directory names are resolved against state.dataDir, and a missing entry leaves
			// the File null.
			File cacheArchiv = updateCacheDir != null ?
					pathUtils.resolvePath(state.dataDir, updateCacheDir) : null;
			
			String updateArcFile = reader.buffer.findString("updateArchiv");
			if(updateArcFile != null)
				updateArchiv = pathUtils.resolvePath(state.dataDir, updateArcFile);
			
			dirInfo.append("<table id='info'>");

			// no errors if all archives exist
			if(cacheArchiv == null || ! cacheArchiv.isDirectory() || ruleSetData.isNewDirectory(cacheArchiv)
					|| updateArchiv == null || ! updateArchiv.isDirectory()) {
				// Set when either directory is missing or not a directory, or when
				// ruleSetData.isNewDirectory accepts the cache directory; the page then shows only
				// the info table.
				errors = 1;
				updateMode = 2;
				dirInfo.append("<caption>").append(Messages.getString(155)).append("</caption>");
			}
			else {
				if(records.isEmpty()) {
					errors = 0;
					updateMode = 2; // view
					dirInfo.append("<caption>").append(Messages.getString(82)).append("</caption>");
				}
			}
			
			dirInfo.append("<tr><th>").append(Messages.getString(282)).append("</th><td>").append(requestInfoPresetName).append("</td></tr>");
			
			dirInfo.append("<tr");
			// The row gets class error under the same conditions as above, and its text reports
			// the first failing check with its own message.
			if(updateCacheDir == null || cacheArchiv == null || ! cacheArchiv.isDirectory() || ruleSetData.isNewDirectory(cacheArchiv))
				dirInfo.append(" class='error'");
			dirInfo.append("><th>").append(Messages.getString(264)).append("</th><td>");
			if(updateCacheDir == null)
				dirInfo.append(Messages.getString(154)); // directory missing in archive file
			else if(cacheArchiv == null)
				dirInfo.append(updateCacheDir).append(' ').append(Messages.getString(153));
			else if(! cacheArchiv.isDirectory())
				dirInfo.append(cacheArchiv).append(' ').append(Messages.getString(152));
			else if(ruleSetData.isNewDirectory(cacheArchiv))
				dirInfo.append(cacheArchiv).append(' ').append(Messages.getString(151));
			else
				dirInfo.append(cacheArchiv);
			dirInfo.append("</td></tr>");
			
			dirInfo.append("<tr");
			if(updateArcFile == null || updateArchiv == null || ! updateArchiv.isDirectory())
				dirInfo.append(" class='error'");
			dirInfo.append("><th>").append(Messages.getString(262)).append("</th><td>");
			if(updateArcFile == null)
				dirInfo.append(Messages.getString(154));
			else if(updateArchiv == null)
				dirInfo.append(updateArcFile).append(' ').append(Messages.getString(153));
			else if(! updateArchiv.isDirectory())
				dirInfo.append(updateArchiv).append(' ').append(Messages.getString(152));
			else
				dirInfo.append(updateArchiv);
			dirInfo.append("</td></tr>");
			
			dirInfo.append("</table>"); // info
		}
			
		writeHeader();
			
		// View-only mode stops after the info table, with no lookup of records and no change to
		// the preset.
		if(updateMode == 2) { // view
			html.append(dirInfo);
			if(errors == 0)
				html.append(Messages.getString(82));
			html.append("</div>");
			HtmlPages.appendFooter(html, "/", null);
			return html.toString();
		}
		
		// For merging, pages are looked up only in the update directory.
		File [] dirs = new File[]{ updateArchiv };
		
		final Map<String, PageResult> normUrlStringMapResults = new HashMap<String, PageResult>();
		
		for(final TimestampedRequest request : records) {
			Url compressedUrl = request.url;
			
			ContentProcessor proc = new ContentProcessor(compressedUrl, dirs, null, ruleSetData.ruleListArray, 0, null);
			proc.process();
			proc.resolve();
			proc.checkCache();
			
			String normalizedUrl = proc.key;
			
			// As in renderResults, the first record per normalized key is kept.
			if(! normUrlStringMapResults.containsKey(normalizedUrl)) {  // skip duplicates
				PageResult result = new PageResult(request);
				
				if(proc.cached) {
					result.file = proc.cacheFile;
				}
				
				result.sourceName = proc.extension;
				
				normUrlStringMapResults.put(normalizedUrl, result);
			}
		}

		PageResult [] pageArr = new PageResult[normUrlStringMapResults.size()];
		normUrlStringMapResults.values().toArray(pageArr);
		
		applyPaging(pageArr.length);
		
		// Sized from the paging bounds before sorting; the contents are copied in after the sort.
		PageResult [] resultsToFetch = new PageResult[end - start];
		
		// Directories for fetching: the update directory first, then the preset's directories.
		File [] arcDirs = new File[ruleSetData.directories.length + 1];
		
		System.arraycopy(ruleSetData.directories, 0, arcDirs, 1, ruleSetData.directories.length);
		arcDirs[0] = updateArchiv;

		// Sorting by name needs no fetched content, so only the current slice goes to saveResults.
		// Index 1 (matched length and ratio) and index 0 (domain, then matched length and ratio)
		// depend on counts filled while saving, so all pages are saved before sorting.
		if(state.difSort == 2) {
			Arrays.sort(pageArr, this.nameComparator);
			
			System.arraycopy(pageArr, start, resultsToFetch, 0, resultsToFetch.length);

			PageFetcher pageFetcher = new PageFetcher();
			pageFetcher.saveResults(resultsToFetch, ruleSetData, arcDirs);
		}
		else {
			PageFetcher pageFetcher = new PageFetcher();
			pageFetcher.saveResults(pageArr, ruleSetData, arcDirs);

			// sorting is done now because sorting by length must wait until the words are counted
			Arrays.sort(pageArr, state.difSort == 1 ? matchRatioComparator : nameComparator2);
			System.arraycopy(pageArr, start, resultsToFetch, 0, resultsToFetch.length);
		}
		
		// In update mode the preset gets the update directory in front of its list and keeps the
		// previous list in pendingDirectories. That field is what renderUpdate and the check at
		// the start of this method test.
		if(updateMode == 0) {
		    // save update to current settings
			File dir2 = updateArchiv;
			WebAssistantSettings updatedPreset = ruleSetData;
			// An older pending list is applied before the field is overwritten below.
			if(ruleSetData.pendingDirectories != null)
				updatedPreset.applyPendingDirectories();

			File [] dirs2 = new File[updatedPreset.directories.length + 1];
			System.arraycopy(updatedPreset.directories, 0, dirs2, 1, updatedPreset.directories.length);
			dirs2[0] = dir2;

			updatedPreset.pendingDirectories = updatedPreset.directories;

			updatedPreset.directories = dirs2;
		}
		
		// select the preset
		state.sites.setSelectedItem(ruleSetData);
		// Selects the preset in the shared list and, when there is a main window, there too.
		if(mainWindow != null)
			mainWindow.select(ruleSetData); 
		
		// The info table appears only on the first page.
		if(start == 0)
			html.append(dirInfo);
		
		TreeHtmlRenderer treeHtmlRenderer = new TreeHtmlRenderer(html, ruleSetData.ruleListArray, messages);
		
		treeHtmlRenderer.renderAll(resultsToFetch);

		writePageLinks();
		
		return html.toString();
	}
	
	@Override
	public final void writeHeader() {
		// Replaces the buffer, so anything appended before writeHeader is discarded.
		html = new StringBuilder(10_000);
		
		html.append("<!doctype html>\n<html><head><meta charset='utf-8'><meta name='viewport' content='width=device-width,initial-scale=1'>\n<title>")
			.append(Messages.getString(156));

		// filter and section are joined in the title without a separator.
		if(filter != null || section != null) {
			html.append(": ");
			if(filter != null)
				html.append(filter);
			if(section != null)
				html.append(section);
		}
		
		html.append("</title>\n"
		+"<link rel='stylesheet' type='text/css' href='/6.css'>\n"
		+"<link href='/favicon.ico' rel='shortcut icon'>\n");
		
		writeHeadline(103);
		
		// View-only mode shows a plain icon; otherwise the icon links to the opposite mode, so
		// mode 0 links to ?update=off.
		if(updateMode == 2) {
			html.append("<img src='/53.png' alt='").append(Messages.getString(144))
				.append("' title='").append(Messages.getString(144)).append("'>");
		}
		else {
			String toggleIconLabel;
			String nextUpdateMode;
			if(updateMode == 1) {
				nextUpdateMode = "on";
				toggleIconLabel = Messages.getString(146);
			}
			else { // update mode is ON
				nextUpdateMode = "off";
				toggleIconLabel = Messages.getString(145);
			}
			html.append("<a href='?update=").append(nextUpdateMode).append("'><img src='/52.png' alt='")
				.append(toggleIconLabel).append("' title='")
				.append(toggleIconLabel).append("'></a>");
		}
		
		html.append("&nbsp;&nbsp;");
		
		String label = Messages.getString(143);
		// The sync link appears only when a section is set and the page is not view only.
		if(section != null && updateMode != 2) {
			html.append("<a href='?sync'><img src='/54.png' alt='")
			.append(label).append("' title='")
			.append(label).append("'></a>"); 
		}
		else {
			html.append("<img src='/55.png' alt='")
			.append(label).append("' title='")
			.append(label).append("'>");
		}

		html.append("&nbsp;&nbsp;");
		
		// Without a filter the title links to help. With one, each path segment becomes a link
		// with its cumulative path, so filter a/b gives /update/a/ and /update/a/b/.
		if(filter == null) {
			html.append("<a href='");
			state.appendDocumentationUrl(html, HelpTopics.updateHelp, null);
			html.append("' title='").append(Messages.getString(431))
			.append("'>").append(Messages.getString(156)).append("</a>");
		}
		else {
			html.append("<a href='/update/'>")
			.append(Messages.getString(156))
			.append("</a>: ");
			StringBuilder url = new StringBuilder(100);
			StringTokenizer tokenizer = new StringTokenizer(filter, "/");
			String token;
			while(tokenizer.hasMoreTokens()) {
				token = tokenizer.nextToken();
				url.append(token).append('/');
				html.append("<a href='/update/").append(url).append("'>").append(token).append("</a> / ");
			}
		}
		
		// end left piece
		if(section != null) {
			// The option form is written only when a section is set.
			html.append("\n</td><td><form method='get' action='' accept-charset='UTF-8'>\n");
				
	            writeHitSelector();
	            
				renderViewSelect();
				
				String [] sortOpts = new String[]{ Messages.getString(67),
						Messages.getString(68),
						Messages.getString(69)
						};
						
				writeSortSelector(sortOpts);
				
				html.append("<input type='submit' value='").append(Messages.getString(63))
				.append("' title='").append(Messages.getString(62))
				.append("'></form>");
		}

		// end header table
		html.append("</td></tr></table><main>\n");
	}
	
	private void loadParams(MultiOptionMap opts) {
	    // The sort index read from the request is stored in state.difSort so later pages reuse it;
	    // view is read as a non-negative int with state.difView as the default.
	    readSortParams(opts, ConfigReader.SORT_KEYS, state.difSort);

		state.difSort = sortIndex;
		state.difView = opts.getNonNegativeInt("view", state.difView);
		
		view = state.difView;
	}
	
	private void renderViewSelect() {
		boolean selectedWasFound = false;
		html.append("<select name='view' title='").append(Messages.getString(77)).append("'>");
		// Iterated from the end, so the options appear as 0, 1, 2, 3.
		int [] options = new int[]{ 3, 2, 1, 0 };
		int i = options.length;
		while(i-- > 0) {
			html.append("<option value='").append(options[i]).append('\'');
			if(view == options[i]) {
				selectedWasFound = true;
				html.append(" selected='selected'");
			}
			html.append('>').append(options[i] == Integer.MAX_VALUE ? Messages.getString(76) : Integer.toString(options[i])).append("</option>");
		}
		// A stored view of 7, for example, adds a selected option 7 so the form keeps that value.
		if(! selectedWasFound) // current value is not one of the options
			html.append("<option value='").append(view).append("' selected='selected'>").append(view).append("</option>");
	    html.append("</select>\n");
	}
}
