/*
 * Sends form fields and files as one multipart/form-data POST over HttpURLConnection and returns
 * the first line of the reply. The long overload writes each field, then streams each file in list
 * order, then the closing boundary; the short one supplies a fixed field name prefix.
 */
package com.pribelio.ebag.teacher.http;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

public class SocketHttpRequester
{
	/**
	 * 直接通过HTTP协议以multipart/form-data方式提交数据到服务器
	 * 
	 * @param path
	 *            上传路径
	 * @param params
	 *            请求参数 key为参数名 value为参数值
	 * @param paramName
	 *            文件参数名前缀
	 * @param contentType
	 *            未使用
	 * @param files
	 *            上传的文件
	 */
	public static String post(String path, Map<String, String> params,
			String paramName, String contentType, List<FormFile> files)
			throws Exception
	{
		URL url = new URL(path);

		// The boundary is dashes plus the current time in milliseconds, so it changes per call.
		String boundary = "---------------------------"
				+ System.currentTimeMillis();
		// Each part starts with CRLF, two dashes and the boundary; that leading CRLF also ends the
		// previous part's content.
		byte[] boundarybytes = ("\r\n--" + boundary + "\r\n")
				.getBytes("ASCII");
		String endBoundary = boundary + "--";
		byte[] endboundarybytes = ("\r\n--" + endBoundary + "\r\n")
				.getBytes("ASCII");

		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setRequestProperty("Content-Type",
				"multipart/form-data; boundary=" + boundary);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("connection", "Keep-Alive");
		conn.setDoOutput(true);
		OutputStream out = conn.getOutputStream();
		try
		{

		String fromdataTemplate = "Content-Disposition: form-data; name=\"%s\"\r\n\r\n%s";
		// params and files must not be null; empty ones add no parts, leaving only the closing
		// boundary.
		for (Map.Entry<String, String> entry : params.entrySet())
		{
			out.write(boundarybytes, 0, boundarybytes.length);
			String formitem = String.format(fromdataTemplate, entry.getKey(),
					entry.getValue());
			byte[] formitembytes = formitem.getBytes("UTF8");
			out.write(formitembytes, 0, formitembytes.length);
		}

		int fileCount = 0;
		while (fileCount < files.size())
		{
			out.write(boundarybytes, 0, boundarybytes.length);

			String formfiletemplete = "Content-Disposition: form-data; name=\"%s\"; filename=\"%s\"\r\nContent-Type: %s\r\n\r\n";

			FormFile fromfile = files.get(fileCount);

			// Field names are the prefix plus the index, so prefix fieldNameHere gives
			// fieldNameHere0, fieldNameHere1; the filename sent is the full file path.
			String formitem = String.format(formfiletemplete, paramName
					+ String.valueOf(fileCount), fromfile.getFilePath(),
					fromfile.getContentType());
			System.out.println("==========header================" + formitem);
			byte[] formitembytes = formitem.getBytes("UTF8");
			out.write(formitembytes, 0, formitembytes.length);
			FileInputStream fis = new FileInputStream(fromfile.getFilePath());
			System.out.println("-------------------图片路径-------------"
					+ fromfile.getFilePath().toString());
			// The file is copied in 8192-byte chunks and closed in the finally block even if a
			// write fails.
			byte[] buffer = new byte[8192];
		

			int len = 0;
			try
			{
				while ((len = fis.read(buffer)) != -1)
				{

					out.write(buffer, 0, len);

				}
			}
			finally
			{
				fis.close();
			}
			fileCount++;
		}
		// The closing delimiter is the boundary with a trailing "--".
		out.write(endboundarybytes, 0, endboundarybytes.length);
		}
		finally
		{
			out.close();
		}

		// getInputStream throws for error statuses such as 403 or 500, so those surface as
		// exceptions; on success only the first line is read, and null is returned for an empty
		// body.
		InputStream is = conn.getInputStream();
		InputStreamReader isr = new InputStreamReader(is, "utf-8");
		BufferedReader bufferReader = new BufferedReader(isr);
		String result = bufferReader.readLine();
		System.out.println("aaaaaa=>" + result);
		is.close();

		return result;

	}

	/**
	 * 提交数据到服务器
	 * 
	 * @param path
	 *            上传路径
	 * @param params
	 *            请求参数 key为参数名 value为参数值
	 * @param file
	 *            上传文件
	 */
	public static String post(String path, Map<String, String> params,
			List<FormFile> file) throws Exception
	{
		return post(path, params, "fieldNameHere", "image/jpeg", file);
	}
}
