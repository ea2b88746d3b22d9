/*
 * Tracks resumable downloads and pre-download size checks on top of AbstractHttpService's get
 * calls, keeping progress in the download_file table through dbHelper. getContentLength sends one
 * request per URL and reports the summed size to a Handler once every URL has answered.
 * downloadByMemory first matches the target file against its table row, then asks for the
 * remaining bytes with a Range header. It appends each chunk to the file, saves progress after
 * every chunk and deletes the row on success. Each download's response handler is kept in
 * downloadMap by URL so stopDownload and stopAllDownload can stop it, and init must run first
 * because it creates dbHelper and downloadMap.
 */
package com.fenvatec.ksbao.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;

import com.fenvatec.ksbao.bean.DownloadInfo;
import com.fenvatec.ksbao.common.DBHelper;
import com.fenvatec.ksbao.service.http.GetContentLengthHandler;
import com.fenvatec.ksbao.service.http.MemoryHttpResponseHandler;
import com.fenvatec.ksbao.util.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.ByteArrayBuffer;

public class HttpService extends AbstractHttpService {

	private static final long serialVersionUID = -6930049732040518009L;
	private DBHelper dbHelper;
	/**
	 * Maps a URL to the response handler of its latest download; entries are never removed here,
	 * and a repeat download of the same URL replaces the earlier entry.
	 */
	private Map<String, MemoryHttpResponseHandler> downloadMap;
	
	public void init(Context context){
		super.init(context);
		dbHelper = DBHelper.getInstance(getContext());
		downloadMap = new HashMap<String, MemoryHttpResponseHandler>();
	}
	
	public void getContentLength(DownloadInfo[] downloadInfos, final Handler handler){
			
			String[] urls = new String[downloadInfos.length];
			for(int i = 0; i < downloadInfos.length; i++){
				urls[i] = downloadInfos[i].getUrl();
			}
			
			getContentLength(urls, handler);
	}
	
	public void getContentLength(final String[] urls, final Handler handler){
		
		// One handler object serves all requests, so totalSize and finishCount accumulate across
		// URLs; with sizes 100, 200 and 300 for three URLs, the third success sends what=1 with
		// arg1=600.
		GetContentLengthHandler getContentLengthHandler = new GetContentLengthHandler() {
			int totalSize;
			int finishCount;
			@Override
			public void onSuccess(int size) {
				// A non-positive length counts as a failure and is not added; what=1 is sent only
				// if every URL reports a positive length.
				if(size <= 0) {
					onFailure(null);
					return;
				}
				
				totalSize += size;
				finishCount++;
				
				if(finishCount == urls.length) {
					Message msg = Message.obtain();
					msg.what = 1;
					msg.obj = urls;
					msg.arg1 = totalSize;
					
					handler.sendMessage(msg);
					
				}
			}
			
			@Override
			public void onFailure(Throwable e) {
				// Each failure sends its own what=-1 message carrying the total so far in arg1 and
				// the number of successes so far in arg2.
				Message msg = Message.obtain();
				msg.what = -1;
				msg.obj = urls;
				msg.arg1 = totalSize;
				msg.arg2 = finishCount;
				handler.sendMessage(msg);
			}
		};
		
		for(String url : urls) {
			get(url, getContentLengthHandler);
		}
			
	}
	
	
	
	public void downloadByMemory(final DownloadInfo info, final Handler handler) {
		File f = FileUtils.buildFile(info.getFilePath(), false);
		// An existing file resumes only if the table still has a row for the URL, and loadDownload
		// then overwrites info's progress, size and path from that row; a file with no row is
		// deleted and a fresh row is inserted from info.
		if(f.exists()){
				if(isExistByUrl(info.getUrl())) {
					loadDownload(info);
				} else {
					f.delete();
					save(info);
				}
		} else {
			save(info);
		}
		
		final int compeleteSize = info.getCompeleteSize();
		// With 4096 bytes already saved the header becomes "bytes=4096-", asking the server for
		// the rest of the file.
		Header[] headers = {new BasicHeader("Range", "bytes=" + compeleteSize + "-")};
			
		
		MemoryHttpResponseHandler memoryHttpResponseHandler = new MemoryHttpResponseHandler() {
			int increment;
			RandomAccessFile savedFile;

			@Override
			public void onStart() {
				
				try {
					// Mode "rwd" writes file content synchronously to storage, and seeking to the
					// offset puts new bytes after those already saved; if opening or seeking
					// fails, the failure message is sent and the handler stopped.
					savedFile = new RandomAccessFile(info.getFilePath(), "rwd");
					savedFile.seek(compeleteSize);
					increment = compeleteSize;
					
					Message msg = Message.obtain();
					msg.what = 2;
					msg.obj = info;
					handler.sendMessage(msg);
					
				} catch (FileNotFoundException e) {
					onFailure(e);
					stop();
				} catch (IOException e) {
					onFailure(e);
					stop();
				}
			}
			
			@Override
			public void onProcessing(ByteArrayBuffer buffer, long total, byte[] chunk, int size) {
				try {
						savedFile.write(chunk, 0, size);
						
						increment += size;
						info.setCompeleteSize(increment);
						// arg1 is this chunk's size and arg2 the running byte count; update then
						// stores that count so a later downloadByMemory call resumes from it.
						Message msg = Message.obtain(handler, 3, size, increment, info);
						handler.sendMessage(msg);
						update(info);
				} catch (IOException e) {
					onFailure(e);
				}				
			}

			@Override
			public void onFailure(Throwable error) {
				
				Message msg = Message.obtain();
				msg.what = -4;
				msg.obj = error;
				handler.sendMessage(msg);
			}

			@Override
			public void onSuccess(byte[] content) {
				Message msg = Message.obtain();
				msg.what = 1;
				msg.obj = info;
				handler.sendMessage(msg);
				// With the row gone, a later download of the same URL whose file still exists
				// deletes the file and starts from zero.
				delete(info.getUrl());
			}
			
		};
		get(info.getUrl(), headers, memoryHttpResponseHandler);
		downloadMap.put(info.getUrl(), memoryHttpResponseHandler);
				
	}
	
	public void stopAllDownload(){
		Set<String> keys = downloadMap.keySet();
		for(String url : keys){
			stopDownload(url);
		}
	}
	
	/**
	 * Stops the handler without removing its map entry; the URL must have been started through
	 * downloadByMemory.
	 */
	public void stopDownload(String url){
		MemoryHttpResponseHandler handler = downloadMap.get(url);
		handler.stop();
	}
		
	/**
	 * Returns true only when count(*) is at least 1; an empty cursor also gives false.
	 */
	public boolean isExistByUrl(String url){
		boolean flag = true;
        Cursor c = dbHelper.query( 
        		"select count(*)  from download_file where url = ?", new String[]{url});  
          
        if(c.moveToFirst()) { 
        	int count = c.getInt(0);
        	if(count < 1) {
        		flag = false; 
        	}
        } else {
        	flag = false; 
        }
        
        return flag;
	}
	
	/**
	 * Fills info from the first matching row, leaves it unchanged when no row matches, and returns
	 * the same object.
	 */
	public DownloadInfo loadDownload(DownloadInfo info){		
		String sql = "select id, compelete_size, size, url, file_path, file_type from download_file where url = ?";
        Cursor c = dbHelper.query(sql, new String[]{info.getUrl()});  
          
        if(c.moveToFirst()) {     	
        	info.setId(c.getInt(0));
        	info.setCompeleteSize(c.getInt(1));
        	info.setSize(c.getInt(2));
        	info.setUrl(c.getString(3));
        	info.setFilePath(c.getString(4));
        }
		
		return info;
	}
	
	public long save(DownloadInfo info){				
		ContentValues values = new ContentValues();
		values.put("url", info.getUrl());
		values.put("compelete_size", info.getCompeleteSize());
		values.put("size", info.getSize());
		values.put("file_path", info.getFilePath());
		
		return dbHelper.insert("download_file", null, values);
	}
	
	/**
	 * Writes the same four columns as save but matches rows by URL, so info's URL must be that of
	 * an existing row.
	 */
	public long update(DownloadInfo info) {
		ContentValues values = new ContentValues();
		values.put("url", info.getUrl());
		values.put("compelete_size", info.getCompeleteSize());
		values.put("size", info.getSize());
		values.put("file_path", info.getFilePath());
		
		return dbHelper.update("download_file", values, "url = ?", new String[]{info.getUrl()});
	}
	
	public void delete(String url){
		dbHelper.delete("download_file", " url = ?", new String[]{url});
	}
}
