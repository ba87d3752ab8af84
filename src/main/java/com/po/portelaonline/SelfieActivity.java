package com.po.portelaonline;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.po.portelaonline.classes.Util;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * Lets the user capture or pick a photo or video and posts it with a description to the server.
 * The send button is enabled only after onActivityResult accepts a result that sets the media
 * path.
 */
public class SelfieActivity extends Activity {
	private static final int RQ_IMAGE_CAPTURE = 1;
	private static final int RQ_IMAGE_SELECT = 2;
	private static final int RQ_VIDEO_CAPTURE = 3;
	private static final int RQ_VIDEO_SELECT = 4;

	/**
	 * Absolute file path of the media to upload. criarImagem or criarVideo set it before the
	 * camera starts, and getPath sets it after a gallery pick.
	 */
	public String mCurrentPath;
	public ProgressDialog pd;
	/**
	 * Sent as the "tipo" form field. onActivityResult sets it to "foto" or "video" for a capture,
	 * and for a gallery pick only once the pick is accepted.
	 */
	private String tipo = "foto";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selfie);
		if (savedInstanceState != null)
			mCurrentPath = savedInstanceState.getString("mCurrentPath");
		try {
			// The title shows the installed version name when the package lookup succeeds, and
			// falls back to the plain title otherwise.
			setTitle("Samba Digital - O Portal da Nossa Gente (v" + getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionName + ")");
		} catch (PackageManager.NameNotFoundException e) {
			setTitle("Samba Digital - O Portal da Nossa Gente");
			e.printStackTrace();
		}
		findViewById(R.id.bCancelar).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SelfieActivity.this.finish();
			}
		});
		findViewById(R.id.bEnviar).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new EnviarFoto().execute(0);
			}
		});
		findViewById(R.id.bSelecionarFoto).setOnClickListener(oclSelecionar);
		findViewById(R.id.bTirarFoto).setOnClickListener(oclCapturar);
		findViewById(R.id.bSelecionarVideo).setOnClickListener(oclSelecionarVideo);
		findViewById(R.id.bGravarVideo).setOnClickListener(oclCapturarVideo);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The camera may outlive this activity; the path it writes to must survive a recreation.
		outState.putString("mCurrentPath", mCurrentPath);
	}

	View.OnClickListener oclCapturar = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				capturarFotoCamera();
			} catch (Exception e) {
				Util.toast(getApplicationContext(), "Um erro impediu que a foto fosse capturada.");
			}
		}
	};
	View.OnClickListener oclCapturarVideo = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				capturarVideoCamera();
			} catch (Exception e) {
				Util.toast(getApplicationContext(), "Um erro impediu que a foto fosse capturada.");
			}
		}
	};
	View.OnClickListener oclSelecionarVideo = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			selecionarVideoGaleria();
		}
	};
	View.OnClickListener oclSelecionar = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			selecionarImagemGaleria();
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed camera capture closes the whole activity, while a cancelled
		// gallery pick leaves it open.
		if (requestCode == RQ_IMAGE_CAPTURE) {
			tipo = "foto";
			if (resultCode != RESULT_OK) {
				Util.toast(getApplicationContext(), "Não foi possível capturar a foto.");
				finish();
			} else {
				findViewById(R.id.bEnviar).setEnabled(true);
			}
		}
		if (requestCode == RQ_IMAGE_SELECT) {
			if (resultCode == RESULT_OK) {
				tipo = "foto";
				Uri selectedImageUri = data.getData();
				mCurrentPath = getPath(selectedImageUri);
				findViewById(R.id.bEnviar).setEnabled(mCurrentPath != null);
			}
		}
		if (requestCode == RQ_VIDEO_SELECT) {
			if (resultCode == RESULT_OK) {
				Uri selectedVideoUri = data.getData();
				// MediaPlayer.create returns null when it cannot open the URI; such a video is
				// not taken.
				MediaPlayer mp = MediaPlayer.create(this, selectedVideoUri);
				if (mp == null) {
					Util.toast(getApplicationContext(), "Não foi possível abrir o vídeo.");
					return;
				}
				mp.getDuration();
				mp.release();
				tipo = "video";
				mCurrentPath = getPath(selectedVideoUri);
				findViewById(R.id.bEnviar).setEnabled(mCurrentPath != null);
			}
		}
		if (requestCode == RQ_VIDEO_CAPTURE) {
			tipo = "video";
			if (resultCode != RESULT_OK) {
				Util.toast(getApplicationContext(), "Não foi possível capturar o vídeo.");
				finish();
			} else {
				findViewById(R.id.bEnviar).setEnabled(true);
				// For captured video, mCurrentPath still holds the file created in criarVideo, so
				// the toast shows that target path.
				Util.toast(getApplicationContext(), mCurrentPath);
			}
		}
	}

	/**
	 * Resolves a content URI to a filesystem path through the MediaStore DATA column. Returns null
	 * when the query gives no cursor, no row or no path.
	 */
	public String getPath(Uri uri) {
		String[] projection = { MediaStore.Images.Media.DATA };
		String s=null;
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		if (cursor != null && cursor.moveToFirst()) {
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			s = cursor.getString(column_index);
		}
		return s;
	}

	private File criarImagem() throws IOException {
		// Create an image file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		String imageFileName = "JPEG_" + timeStamp + "_";
		File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		// createTempFile adds a unique number between prefix and suffix, so two captures in the
		// same second do not collide. The empty file exists before the camera writes to it.
		File image = File.createTempFile(imageFileName, /* prefix */".jpg", /* suffix */storageDir/* directory */);

		// This must be set before the camera starts, because the capture result carries no path
		// and the upload reads this field.
		mCurrentPath = image.getAbsolutePath();
		return image;
	}

	private File criarVideo() throws IOException {
		// Create a video file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		String videoFileName = "MP4_" + timeStamp + "_";
		File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		File video = File.createTempFile(videoFileName, /* prefix */".mp4", /* suffix */storageDir/* directory */);

		mCurrentPath = video.getAbsolutePath();
		return video;
	}

	private void capturarFotoCamera() throws IOException, MalformedURLException {
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Nothing happens when no camera app can handle the intent.
		if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
			// Create the File where the photo should go
			File photoFile = criarImagem();
			// Continue only if the File was successfully created
			if (photoFile != null) {
				// The camera app writes into the pre-created file, so the result intent carries no
				// data.
				takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
				startActivityForResult(takePictureIntent, RQ_IMAGE_CAPTURE);
			}
		}
	}

	private void selecionarVideoGaleria() {
		Intent videoPickerIntent = new Intent(Intent.ACTION_PICK);
		// Only MP4 videos are offered, which matches the .mp4 extension used for captured video.
		videoPickerIntent.setType("video/mp4");
		startActivityForResult(videoPickerIntent, RQ_VIDEO_SELECT);
	}

	private void capturarVideoCamera() throws IOException, MalformedURLException {
		Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		if (takeVideoIntent.resolveActivity(getPackageManager()) != null) {
			// Create the File where the video should go
			File videoFile = criarVideo();
			// Continue only if the File was successfully created
			if (videoFile != null) {
				takeVideoIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(videoFile));
				startActivityForResult(takeVideoIntent, RQ_VIDEO_CAPTURE);
			}
		}
	}

	private void selecionarImagemGaleria() {
		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
		photoPickerIntent.setType("image/*");
		startActivityForResult(photoPickerIntent, RQ_IMAGE_SELECT);
	}

	public void showProgressDlg(String msg) {
		pd = new ProgressDialog(SelfieActivity.this);
		pd.setCancelable(false);
		pd.setMessage(msg);
		pd.setIndeterminate(true);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.show();
	}

	public void hideProgressDlg() {
		pd.dismiss();
	}

	/**
	 * Uploads mCurrentPath as a multipart POST. The form is built on the UI thread and sent in the
	 * background; the activity is finished once the server has taken it, and stays open otherwise.
	 */
	public class EnviarFoto extends AsyncTask<Integer, Integer, Integer> {
		HttpClient httpClient;
		HttpContext localContext;
		HttpResponse response;
		HttpPost httpPost;
		MultipartEntity entity;
		Charset chars;
		boolean ok = true;

		public EnviarFoto() {
			httpClient = new DefaultHttpClient();
			localContext = new BasicHttpContext();
			httpPost = new HttpPost("https://www.samba-portal.example/app/salvarFotoVideo.php");
			// BROWSER_COMPATIBLE mode writes only the part headers a browser form would send.
			entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			chars = Charset.forName("UTF-8");
		}

		@Override
		protected void onPreExecute() {
			showProgressDlg("Fazendo upload...");
			try {
				// Form building runs in onPreExecute because it reads the EditText, which may only
				// be touched on the UI thread.
				entity.addPart("foto", new FileBody(new File(mCurrentPath)));
				entity.addPart("descr", new StringBody(((EditText) findViewById(R.id.etDescr)).getText().toString(), chars));
				entity.addPart("tipo", new StringBody(tipo, chars));

			} catch (Exception e) {
				e.printStackTrace();
				ok = false;
			}
		}

		@Override
		protected Integer doInBackground(Integer... urls) {
			try {
				// A form that could not be built is not sent.
				if (!ok)
					return 0;
				httpPost.setEntity(entity);
				response = httpClient.execute(httpPost, localContext);
				// 1 only when the server took the upload with a 2xx status.
				return response.getStatusLine().getStatusCode() / 100 == 2 ? 1 : 0;
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				httpClient.getConnectionManager().shutdown();
			}
			return 0;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
		}

		@Override
		protected void onPostExecute(Integer result) {
			// A failed upload keeps the activity and the media, so that sending can be tried again.
			Log.e("response", String.valueOf(response));
			hideProgressDlg();
			if (result == 0) {
				Util.toast(getApplicationContext(), "Ocorreu um erro no envio. Tente novamente.");
				return;
			}
			Util.toast(getApplicationContext(), "Envio concluído.");
			finish();
		}
	}
}
