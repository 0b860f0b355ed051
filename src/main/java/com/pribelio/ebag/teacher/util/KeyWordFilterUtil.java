/*
 * Masks listed words in text by replacing every occurrence of each entry in a fixed table with
 * "**". The entries are applied one after another in table order, each one to the result of the
 * previous replacements. Null or blank input returns "". A main method runs the filter on a sample
 * string and prints the time taken.
 */
package com.pribelio.ebag.teacher.util;

import com.pribelio.ebag.teacher.log.LogApi;

public class KeyWordFilterUtil {

	/**
	 * Entries are matched as literal text, including any space inside an entry, with no case
	 * folding and no patterns. A repeated entry does nothing on its second pass, because the first
	 * pass has already replaced every occurrence.
	 */
	private static String[] filters = { "\u5289\u5091", "\u63d2\u9634", "\u7db2\u611b", "\u4ed6\u5988", "\u5979\u5988",
			"\u961d\u6708", "\u5085\u9e4f", "\u5e72\u59b3", "\u5e72\u4f60", "\u809b\u4ea4", "\u809b\u95e8",
			"\u9ad8\u4fca", "\u777e\u4e38", "\u5de5\u529b", "\u8d3a\u9f99", "\u6d2a\u5fd7", "\u57fa\u7763",
			"\u9759\u5750", "\u8650\u5f85", "\u55b7\u4f60", "\u5f6d\u771f", "\u5c41\u773c", "\u5ad6\u5ba2",
			"\u7834\u574f", "\u7834\u978b", "\u666e\u4eac", "\u5f3a\u5978", "\u5f3a\u536b", "\u62a2\u52ab",
			"\u60c5\u8272", "\u53bb\u6b7b", "\u4eba\u5f39", "\u50bb\u5b50", "\u50bb\u6bd4", "\u50bb\u903c",
			"\u50bb\u903c", "\u50bb\u5c44", "\u8272\u60c5", "\u9a9a\u8d27", "\u9a9a\u903c", "\u4e73\u5934",
			"\u4e73\u5934", "\u4e73\u4ea4", "\u4e73\u623f", "\u8089\u7a74", "\u8089\u68cd", "\u8089\u7f1d",
			"\u8089\u6d1e", "\u8089\u58c1", "\u8089\u68d2", "\u65e5\u4f60", "\u4fa8\u529e", "\u5c41\u773c",
			"\u55b7\u4f60", "\u9e1f\u4f60", "\u5976\u5b50", "\u5356\u6deb", "\u5356\u6bd4", "\u5356\u903c",
			"\u5417\u5561", "\u5417\u7684", "\u5988\u7956", "\u5988\u6279", "\u5988\u7684", "\u5988\u7684",
			"\u5988\u6bd4", "\u5988\u903c", "\u5988\u903c", "\u9aa1\u5e72", "\u8f6e\u5978", "\u8001\u6bcd",
			"\u8001\u903c", "\u70c2\u8d27", "\u70c2\u5c4c", "\u70c2\u6bd4", "\u70c2\u903c", "\u70c2\u5c44",
			"\u61d2\u6559", "\u72c2\u64cd", "\u53e3\u4ea4", "\u519b\u5993", "\u9e20\u5c4e", "\u8d31\u8d27",
			"\u8d31\u903c", "\u5978\u6deb", "\u9e21\u5978", "\u9e21\u9e21", "\u9e21\u63b0", "\u9e21\u82ad",
			"\u9e21\u53ed", "\u9e21\u5df4", "\u9e21\u516b", "\u673a\u5df4", "\u673a\u516b", "\u9ec4\u83ca",
			"\u540e\u5ead", "\u54c8\u6279", "\u9b3c\u6751", "\u9f9f\u5934", "\u9f9f\u516c", "\u72d7\u517b",
			"\u72d7\u5c4e", "\u72d7\u65e5", "\u72d7\u5c41", "\u72d7\u5a18", "\u72d7\u5375", "\u72d7\u64cd",
			"\u4e8c\u903c", "\u4e8c\u5c44", "\u5c4c\u897f", "\u5c4c\u4e03", "\u5c4c\u59b3", "\u5c4c\u6bdb",
			"\u5c4c\u9e20", "\u53fc\u4f60", "\u8361\u5987", "\u6253\u70ae", "\u6233\u4f60", "\u8822\u732a",
			"\u62bd\u63d2", "\u8d64\u532a", "\u5403\u5c4e", "\u9648\u6bc5", "\u9648\u529f", "\u63d2\u4f60",
			"\u63d2\u59b3", "\u8349\u5988", "\u64cd\u4ed6", "\u64cd\u4f60", "\u64cd\u86cb", "\u64cd\u6bd4",
			"\u64cd\u903c", "\u85cf\u72ec", "\u6ce2\u9738", "\u5c44\u6bdb", "\u7b28\u903c", "\u7b28\u5c44",
			"\u6c49 \u5978", "\u5c0fB\u6837" };

	public static String filterKeyWord(String content) {
		// Whitespace-only input comes back as "", not as the original spaces.
		if (content == null || content.trim().length() == 0) {
			return "";
		}
		try {
			for (String sf : filters) {
				// String.replace replaces every non-overlapping occurrence, scanning left to
				// right. For example, an entry "ab" turns "abxab" into "**x**". Any entry becomes
				// exactly "**" whatever its length, so a three-character entry shortens the text
				// by one character. Because "*" is in no entry, later passes never match inside a
				// mask already written.
				content = content.replace(sf, "**");
			}
		} catch (Exception e) {
			// If an exception occurs, the masks applied before it stay in place and that partly
			// filtered text is returned.
			LogApi.e("", "filterKeyWord error",e);
		}
		return content;
	}

	public static void main(String[] args) {
		String content = "藏独XXX藏独XXXXXXXXX藏独";
		// Times a single filter call on the sample, from before the input is printed until after
		// the result is printed, and reports the difference in milliseconds.
		long start = System.currentTimeMillis();
		System.out.println("content = " + content);
		System.out.println("filter = " + filterKeyWord(content));
		long end = System.currentTimeMillis();
		System.out.println("time = " + (end-start));
	}

}
