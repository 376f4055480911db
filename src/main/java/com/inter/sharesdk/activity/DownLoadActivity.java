/*
 * Shows a record's file name and comment, downloads the file on a background thread into a
 * "download" folder on external storage, and then lets the user open it in a viewing app. The
 * record arrives as a serializable intent extra and is copied into a Record through JSON. The
 * download thread writes shared fields (progress, saveFile, mSavePath) and posts message codes to
 * a Handler created on the UI thread. Code 1000 refreshes the percentage in the dialog, 1001 swaps
 * the download button for the open button, and 1002 reports unmounted storage. A cancel flag set
 * by the dialog's button stops the copy loop between chunks.
 */
package com.inter.sharesdk.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.inter.sharesdk.R;
import com.inter.sharesdk.model.Record;
import com.inter.sharesdk.util.T;
import com.inter.sharesdk.widget.SFDialog;
import com.inter.sharesdk.widget.TopBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

public class DownLoadActivity extends FragmentActivity implements View.OnClickListener, Handler.Callback{
	/**
	 * Held so handleMessage can show a toast with the activity as context.
	 */
	private DownLoadActivity context;
	private Record record;
	/* 下载文件保存路径 */
	public String mSavePath;
	/**
	 * Set by the dialog button on the UI thread and read by the download thread before each chunk;
	 * showDownloadDialog resets it for every new download.
	 */
	protected boolean cancelUpdate;
	private SFDialog mDownloadDialog;
	/**
	 * Percentage written by the download thread and read by handleMessage on each 1000 message.
	 */
	public int progress;
	private Handler handler;
	private ImageView image_file_icon;
	/* 下载中 */
	public static final int DOWNLOAD = 0;
	private TopBar topbar;
	/**
	 * File being written by the download thread; the open button builds its file Uri from it.
	 */
	private File saveFile;
	private TextView fileName, comment;
	private Button downLoad, open;
	/**
	 * Makes handleMessage fetch the dialog's content view only on the first progress message of
	 * each dialog.
	 */
	private boolean isFirstSetProgress = true;
	private static final String TAG = "DownLoadActivity";
	private TextView contentView;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_download_file);
		initData();
		initView();

	}

	private void initData() {
		context = this;
		// Gson serializes the extra and parses it back, so only fields whose names match Record's
		// fields are carried over; other Record fields keep their defaults.
		record = new Gson().fromJson(new Gson().toJson(getIntent().getSerializableExtra("record")), Record.class); // 转来/转去传来的是RankRecord，按同名字段转成Record
		// Created on the UI thread, so messages sent from the download thread are handled there.
		handler = new Handler(this);
	}


	private void initView() {
		image_file_icon = (ImageView) findViewById(R.id.image_file_icon);
		image_file_icon.setImageResource(R.drawable.download_file_icon);
		topbar = (TopBar) findViewById(R.id.topbar);
		topbar.setTopBar(R.drawable.topbar_back_nor, "文件预览", "",  new TopBar.TopbarOnclickListener() {
			
			@Override
			public void topRightOnclick() {
				
			}
			
			@Override
			public void topLeftOnclick() {
				finish();
			}
		});
		comment = (TextView) findViewById(R.id.comment);
		comment.setText("评论内容\n" + record.getComment());
		downLoad = (Button) findViewById(R.id.downLoad);
		open = (Button) findViewById(R.id.open);
		open.setOnClickListener(this);
		downLoad.setOnClickListener(this);
		fileName = (TextView) findViewById(R.id.fileName);
		fileName.setText("文件名\n" + record.getFileName());
		
	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.downLoad:
			//文件下载
			showDownloadDialog();
			break;
		case R.id.open:
			//打开文件
			Intent intent = new Intent();
			intent.setAction(android.content.Intent.ACTION_VIEW);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			Uri uri = Uri.fromFile(saveFile);
			intent.setDataAndType(uri, record.getMIME_Type()); // fromFile已编码，再encode会编码两次
			startActivity(intent);
			break;

		default:
			break;
		}
		
	}
	//对file:///之后路径的每一段分别进行URL编码
	public String encode(String path) {
		String mPath = path;
		int startIndex = 8;
		int endIndex = 0;
		String result = "file:///";
		// The last segment has no slash after it, which sets endIndex to -1 and ends the loop once
		// it is appended.
		while (endIndex != -1) {
			endIndex = mPath.indexOf("/", startIndex);
			String temp = null, encode;
			if (endIndex != -1) {
				temp = mPath.substring(startIndex, endIndex);
				encode = URLEncoder.encode(temp);
				result += encode + "/";
			} else {
				temp = mPath.substring(startIndex);
				encode = URLEncoder.encode(temp);
				result += encode;
			}
			startIndex = endIndex + 1;
		}
		return result;
	}
	
	private void showDownloadDialog() {
		// 新的一次下载：清掉上次的取消，进度写到新的对话框
		cancelUpdate = false;
		isFirstSetProgress = true;
		mDownloadDialog = new SFDialog(new SFDialog.SFDialogListener() {
			@Override
			public void onRightBtnClick() {
			}
			@Override
			public void onLeftBtnClick() {
			}
			
			@Override
			public void onButtonClick() {
				cancelUpdate = true;
			}
		},true);

		mDownloadDialog.setShowLeftButton(false);
		mDownloadDialog.setShowRightButton(false);
		mDownloadDialog.setShowOneButton(true);
		mDownloadDialog.setTitle("下载进度");
		mDownloadDialog.setContent("0%");
		mDownloadDialog.setTextSize(25, 23);
		mDownloadDialog.show( getSupportFragmentManager(),"download");
		// The dialog is created and shown before the thread starts, because the thread dismisses
		// it when it finishes.
		downloadFile();
	}

	private class downloadFileThread extends Thread {
		@Override
		public void run() {
			try {
				// 判断SD卡是否已挂载
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					// 获得存储卡的路径
					String sdpath = Environment.getExternalStorageDirectory() + "/";
					mSavePath = sdpath + "download";
					URL url = new URL(record.getFileUrl());
					// 创建连接
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.connect();
					// 获取文件大小
					int length = conn.getContentLength();
					// 创建输入流
					InputStream is = conn.getInputStream();
					File file = new File(mSavePath);
					// 判断文件目录是否存在
					if (!file.exists())
						file.mkdir();
					saveFile = new File(mSavePath, record.getFileName());
					// FileOutputStream truncates any existing file that has the same name.
					FileOutputStream fos = new FileOutputStream(saveFile);
					int count = 0;
					// 缓存
					byte buf[] = new byte[1024];
					// 写入到文件中
					do {
						int numread = is.read(buf);
						count += numread;
						// 计算进度条位置
						progress = (int) (((float) count / length) * 100);
						// 更新进度
						handler.sendEmptyMessage(1000);
						// read returns -1 at end of stream, which sends 1001 and leaves the loop
						// without writing.
						if (numread <= 0) {
							handler.sendEmptyMessage(1001);
							// 下载完成
							break;
						}
						// 写入文件
						fos.write(buf, 0, numread);
					} while (!cancelUpdate);// 点击取消就停止下载.
					fos.close();
					is.close();
				} else {
					handler.sendEmptyMessage(1002);
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// 取消下载对话框显示
			mDownloadDialog.dismiss();
		}
	}

	private void downloadFile() {
		new downloadFileThread().start();
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 1000:
			// The content view is looked up once, when the first progress message arrives, and is
			// then reused for every later update.
			if (isFirstSetProgress) {
				contentView = mDownloadDialog.get_content();
				isFirstSetProgress = false;
			}
			contentView.setText(progress + "%");
			break;
		case 1001:
			//下载成功
			open.setVisibility(View.VISIBLE);
			downLoad.setVisibility(View.GONE);
			break;
		case 1002:
			T.shortT(context, "SD卡不可用，请确定SD卡已挂载！");
			break;
		default:
			break;
		}
		// Returning false tells the Handler the message was not fully consumed.
		return false;
	}
	
	
}
