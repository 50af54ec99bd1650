/*
 * Shows the recordings stored for one phone number taken from the launching intent. A header holds
 * the contact's name, number and photo, and a media bar at the bottom plays a chosen recording.
 * Rows are read from SQLliteHelper.display() in pages of 20 into parallel lists that
 * DetailsListAdapter shares, and scrolling to the end loads the next page. Playback state is
 * static and shared by all instances: one MediaPlayer, the MEDIA_PLAYING, MEDIA_PAUSE and
 * MEDIA_STOP flags, and CURRENT_TRACK_NUMBER, an index into those lists. The player controls stay
 * disabled until a row is tapped, which starts playback and the Handler loop in seekbarupdatestart
 * that drives the seek bar while threadprog is true.
 */
package com.briberia.briberia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff.Mode;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.ContactsContract.PhoneLookup;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

import java.io.File;
import java.util.ArrayList;

public class DetailView extends Activity {
	/**
	 * Parallel lists filled by create_array_detaillist. Index i of namelist, numberlist and recloc
	 * is the same recording, and that recording's four contact_info values sit at indices 4*i to
	 * 4*i+3.
	 */
	private final ArrayList<String> namelist = new ArrayList<String>();
	private final ArrayList<String> numberlist = new ArrayList<String>();
	private final ArrayList<String> contact_info = new ArrayList<String>();
	private final ArrayList<String> recloc = new ArrayList<String>();
	private Cursor cursor = null;
	private SQLliteHelper sql = null;
	/**
	 * Starts true so onScroll asks for no page until the first create_array_detaillist call has
	 * finished and cleared it.
	 */
	private boolean loading = true;
	/**
	 * Page counter. Page n covers cursor positions 20n to 20n+19 of the whole table, before rows
	 * are filtered by number, so listnum 2 reads positions 40 to 59.
	 */
	private int listnum = 0;
	/**
	 * Set once a page's start position lies past the end of the table; after that onScroll loads
	 * nothing.
	 */
	private boolean iscompletelistload = false;
	private DetailsListAdapter adapter;
	private String name, number;
	/**
	 * Static, so its parity, and with it the show or hide state of the bar toggle, carries over to
	 * later instances of this activity.
	 */
	private static int hidecount = 0;
	private static MediaPlayer mPlayer = null;
	private static Boolean MEDIA_PLAYING = false;
	private static Boolean MEDIA_PAUSE = false;
	private static Boolean MEDIA_STOP = true;
	/**
	 * Index into namelist, recloc and, times four, contact_info for the track the player holds;
	 * prev, next, delete and share all read it.
	 */
	private static int CURRENT_TRACK_NUMBER;
	private static String CURRENT_TRACK = null;
	private static ImageView prev, next, play, stop, delete, share;
	private static Context mContext;
	private static TextView textviewplaying, audiotime;
	/**
	 * Playback position in milliseconds, last written by the seek bar loop and set to 0 on stop,
	 * delete and each new track.
	 */
	private static int currentduration;
	private final Handler handler = new Handler();
	/**
	 * The one live update loop; seekbarupdatestart replaces it and onDestroy removes it from the
	 * handler.
	 */
	private static Runnable SeekBarUpdateTask;
	private static SeekBar seekbarseek;
	/**
	 * Gates the seek bar loop. It is false while the user drags the thumb and after stop or
	 * delete, and true again once a track starts or the drag ends.
	 */
	private static Boolean threadprog = true;

	private LruBitmapCache cache;

	/**
	 * Builds the whole screen in code, loads the first page and wires every listener; the player
	 * controls are greyed out and disabled at the end until a row is tapped.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sql = new SQLliteHelper(this);
		mContext = this;
		// Heap limit in kilobytes, so cacheSize is one eighth of it: a 64 MB heap gives 65536 KB
		// and a cache of 8192 KB.
		int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
		// Use part of the available memory for this memory cache.
		final int cacheSize = maxMemory / 8;
		// Initialize the LruBitmapCache here.
		cache = new LruBitmapCache(cacheSize);
		// Seeds the audio source setting only when display_settings returns no rows.
		if (!issettings()) {
			sql = new SQLliteHelper(this);
			sql.insert_audiosource();
		}
		Intent intent = getIntent();
		name = intent.getStringExtra("NAME");
		number = intent.getStringExtra("NUMBER");
		// The first page is loaded before the adapter is built; later pages append to the same
		// lists, followed by notifyDataSetChanged.
		create_array_detaillist(number);
		adapter = new DetailsListAdapter(this, namelist, numberlist,
				contact_info, cache);
		final LinearLayout linearLayout = new LinearLayout(this);
		final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		linearLayout.setBackgroundColor(Color.parseColor("#000000"));
		linearLayout.setOrientation(LinearLayout.VERTICAL);

		final RelativeLayout relativeLayout = new RelativeLayout(this);
		final RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		LayoutInflater factory = LayoutInflater.from(this);
		View relative = factory.inflate(R.layout.detailviewheader, null);
		ListView listview = new ListView(this);
		listview.setBackgroundColor(Color.parseColor("#474647"));
		listview.setDivider(getResources().getDrawable(
				R.drawable.background_color));
		listview.setDividerHeight(1);
		linearLayout.addView(relative);
		linearLayout.addView(listview);
		listview.setAdapter(adapter);
		View seekbarview = factory.inflate(R.layout.mediaplayer, null);
		// The list column fills the screen, and the inflated media bar is laid on top of it,
		// pinned to the bottom by ALIGN_PARENT_BOTTOM.
		relativeLayout.addView(linearLayout, lp);
		relativeLayout.addView(seekbarview, rlp);
		setContentView(relativeLayout, rlp);
		// Needs the NAME extra to be present; the literal text "null" is what shows "No Name".
		if (name.compareTo("null") != 0) {
			TextView textview = (TextView) relative.findViewById(R.id.namedetail);
			textview.setText(name);
		} else {
			TextView textview = (TextView) relative.findViewById(R.id.namedetail);
			textview.setText("No Name");
		}
		TextView textviewnum = (TextView) relative
				.findViewById(R.id.numberdetail);
		textviewnum.setText(number);
		ImageView imageview = (ImageView) relative
				.findViewById(R.id.imageviewdetail);
		// getImage returns null or a photo URI that may have no image behind it; either way the
		// check below falls back to noimage when no drawable results.
		try {
			imageview.setImageURI(getImage(number));
		} catch (Exception e1) {
		}
		if (imageview.getDrawable() == null) {
			imageview.setImageResource(R.drawable.noimage);
		}
		ImageView callimageview = (ImageView) relative
				.findViewById(R.id.callimagedetail);
		ImageView smsimageview = (ImageView) relative
				.findViewById(R.id.smsimageviewdetail);
		smsimageview.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Intent sendIntent = new Intent(Intent.ACTION_VIEW);
					sendIntent.setData(Uri.parse("sms:" + number));
					startActivity(sendIntent);
				} catch (Exception e) {
				}
			}
		});
		imageview.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				long contactid = 0;
				try {
					try {
						// A number with no contact gives "" here, which fails to parse, so
						// the outer catch shows a toast and no edit intent is started.
						contactid = Long.parseLong(getcontactID(number));
					} catch (Exception e) {
						e.printStackTrace();
						throw e;
					}
				} catch (java.lang.NumberFormatException e) {
					Toast.makeText(DetailView.this,
							"Can Not Open Edit Contact", Toast.LENGTH_LONG)
							.show();
					return;
				}
				try {
					final Intent editintent = new Intent(Intent.ACTION_EDIT);
					final Uri contactUri = ContentUris.withAppendedId(
							ContactsContract.Contacts.CONTENT_URI, contactid);
					editintent.setData(contactUri);
					startActivity(editintent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		callimageview.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					final Intent callIntent = new Intent(
							Intent.ACTION_CALL);
					callIntent.setData(Uri.parse("tel:" + number));
					startActivity(callIntent);
				} catch (Exception e) {
					Toast.makeText(DetailView.this, "Can Not Initiate Call",
							Toast.LENGTH_LONG).show();
				}
			}
		});
		// Loads the next page once the last row is visible, unless a load is running, the table is
		// exhausted or the list is empty. A page can add fewer than 20 rows, or none, because rows
		// for other numbers are skipped after paging.
		listview.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (!iscompletelistload) {
					if (!loading) {
						if (firstVisibleItem + visibleItemCount == totalItemCount) {
							if (totalItemCount != 0) {
								loading = true;
								create_array_detaillist(number);
								adapter.notifyDataSetChanged();
							}
						}
					}
				}
			}
		});
		final LinearLayout seeknormlayout = (LinearLayout) seekbarview
				.findViewById(R.id.hidedis);
		final LinearLayout mplayout = (LinearLayout) seekbarview
				.findViewById(R.id.mplay);
		final ImageView imagehide = (ImageView) seekbarview
				.findViewById(R.id.hidenorm);
		imagehide.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Even counts show the player controls and odd counts hide them: the first tap, at
				// 0, shows them, and the second, at 1, hides them.
				if (hidecount % 2 == 0) {
					mplayout.setVisibility(View.VISIBLE);
					imagehide.setImageResource(R.drawable.unhide);
				} else {
					mplayout.setVisibility(View.GONE);
					seeknormlayout.setVisibility(View.VISIBLE);
					imagehide.setImageResource(R.drawable.hide);
				}
				hidecount += 1;
			}
		});

		textviewplaying = (TextView) seekbarview
				.findViewById(R.id.audioplaying);
		audiotime = (TextView) seekbarview.findViewById(R.id.audiotime);
		seekbarseek = (SeekBar) seekbarview.findViewById(R.id.seekbar);
		prev = (ImageView) seekbarview.findViewById(R.id.prev);
		next = (ImageView) seekbarview.findViewById(R.id.next);
		play = (ImageView) seekbarview.findViewById(R.id.play);
		stop = (ImageView) seekbarview.findViewById(R.id.stop);
		delete = (ImageView) relative.findViewById(R.id.delete);
		share = (ImageView) relative.findViewById(R.id.share);
		// Nothing is loaded in the player yet, so these controls stay off until a row is tapped.
		next.setEnabled(false);
		prev.setEnabled(false);
		stop.setEnabled(false);
		play.setEnabled(false);
		prev.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only acts when a track is loaded and playing or paused, and not stopped.
				if (MEDIA_PLAYING || MEDIA_PAUSE) {
					if (!MEDIA_STOP) {
						try {
							mPlayer.stop();
							mPlayer.reset();
							// The index moves before the new source is read. An out-of-range index
							// throws inside the try, which shows a toast, steps the index back and
							// leaves the player stopped and reset.
							CURRENT_TRACK_NUMBER -= 1;
							mPlayer.setDataSource(recloc
									.get(CURRENT_TRACK_NUMBER));
							mPlayer.prepare();
							mPlayer.start();
							// The label is name, date and time joined by underscores, taken from
							// contact_info offsets 1 and 0. For track 3 that means entries 13 and
							// 12.
							CURRENT_TRACK = namelist.get(CURRENT_TRACK_NUMBER)
									+ "_"
									+ contact_info
											.get((CURRENT_TRACK_NUMBER * 4) + 1)
									+ "_"
									+ contact_info
											.get((CURRENT_TRACK_NUMBER * 4) + 0);
							textviewplaying.setText(CURRENT_TRACK);
						} catch (Exception e) {
							Toast.makeText(mContext, "Invalid Previous Track..",
									Toast.LENGTH_LONG).show();
							CURRENT_TRACK_NUMBER += 1;
							stop.performClick();
							mPlayer.reset();
						}
					}
				}
			}
		});
		play.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pauses when playing and otherwise resumes, which covers the paused state because
				// stop disables this button.
				if (MEDIA_PLAYING && !MEDIA_STOP) {
					mPlayer.pause();
					play.setImageResource(R.drawable.play);
					MEDIA_PLAYING = false;
					MEDIA_STOP = false;
					MEDIA_PAUSE = true;
				} else {
					mPlayer.start();
					play.setImageResource(R.drawable.pause);
					MEDIA_PLAYING = true;
					MEDIA_STOP = false;
					MEDIA_PAUSE = false;
				}
			}
		});
		// Mirrors prev with the index moving up, and it has the same rollback when the new index
		// is out of range or the source fails.
		next.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (MEDIA_PLAYING || MEDIA_PAUSE) {
					if (!MEDIA_STOP) {
						try {
							mPlayer.stop();
							mPlayer.reset();
							CURRENT_TRACK_NUMBER += 1;
							mPlayer.setDataSource(recloc
									.get(CURRENT_TRACK_NUMBER));
							mPlayer.prepare();
							mPlayer.start();
							CURRENT_TRACK = namelist.get(CURRENT_TRACK_NUMBER)
									+ "_"
									+ contact_info
											.get((CURRENT_TRACK_NUMBER * 4) + 1)
									+ "_"
									+ contact_info
											.get((CURRENT_TRACK_NUMBER * 4) + 0);
							textviewplaying.setText(CURRENT_TRACK);
						} catch (Exception e) {
							Toast.makeText(mContext, "Invalid Next Track..",
									Toast.LENGTH_LONG).show();
							// Restores the index to the last good track, then stop.performClick
							// greys out the controls and clears the label.
							CURRENT_TRACK_NUMBER -= 1;
							stop.performClick();
							mPlayer.reset();
						}
					}
				}
			}
		});
		stop.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (MEDIA_PLAYING || MEDIA_PAUSE) {
					// Setting threadprog to false freezes the seek bar loop, but the runnable
					// keeps reposting every 10 ms.
					mPlayer.stop();
					currentduration = 0;
					prev.setColorFilter(Color.DKGRAY, Mode.MULTIPLY);
					next.setColorFilter(Color.DKGRAY, Mode.MULTIPLY);
					play.setColorFilter(Color.DKGRAY, Mode.MULTIPLY);
					stop.setColorFilter(Color.DKGRAY, Mode.MULTIPLY);
					audiotime.setText("Stopped");
					MEDIA_PLAYING = false;
					MEDIA_STOP = true;
					MEDIA_PAUSE = false;
					next.setEnabled(false);
					prev.setEnabled(false);
					stop.setEnabled(false);
					play.setEnabled(false);
					threadprog = false;
					seekbarseek.setProgress(0);
					seekbarseek.setEnabled(false);
					textviewplaying.setText("No Track Selected..");
				}
			}
		});
		// Giving the bar a click listener makes it clickable, so taps on its empty area are taken
		// by the bar and do not reach the list beneath it.
		seekbarview.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				;
			}
		});

		delete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Needs a player and a valid CURRENT_TRACK_NUMBER. An index outside recloc
					// throws, and the outer catch drops that silently.
					if (mPlayer != null
							&& recloc.get(CURRENT_TRACK_NUMBER) != null) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								DetailView.this);
						builder.setMessage("Do You Want to Delete Recording :");
						// This call replaces the message set on the line above, so the dialog body
						// shows only the record details.
						builder.setMessage("Name: "
								+ namelist.get(CURRENT_TRACK_NUMBER)
								+ "\nNumber: "
								+ numberlist.get(CURRENT_TRACK_NUMBER)
								+ "\nTime: "
								+ contact_info.get((CURRENT_TRACK_NUMBER * 4)
										+ 0).replace("_", ":") + "\nDate: "
								+ contact_info
										.get((CURRENT_TRACK_NUMBER * 4) + 1))
								.setTitle("Do You Want to Delete?");

						builder.setPositiveButton("YES",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										try {
											threadprog = false;
											seekbarseek.setProgress(0);
											seekbarseek.setEnabled(false);
											mPlayer.stop();
											mPlayer.reset();
											currentduration = 0;
											prev.setColorFilter(Color.DKGRAY,
													Mode.MULTIPLY);
											next.setColorFilter(Color.DKGRAY,
													Mode.MULTIPLY);
											play.setColorFilter(Color.DKGRAY,
													Mode.MULTIPLY);
											stop.setColorFilter(Color.DKGRAY,
													Mode.MULTIPLY);
											audiotime.setText("Stopped");
											MEDIA_PLAYING = false;
											MEDIA_STOP = true;
											MEDIA_PAUSE = false;
											next.setEnabled(false);
											prev.setEnabled(false);
											stop.setEnabled(false);
											play.setEnabled(false);
											threadprog = false;
											seekbarseek.setProgress(0);
											seekbarseek.setEnabled(false);
											textviewplaying
													.setText("No Track Selected..");
											// The path is read from recloc before the lists are
											// cleared below, both for the database delete and for
											// AsyncDBQuery.
											sql.delete(recloc
													.get(CURRENT_TRACK_NUMBER));
											Toast.makeText(mContext,
													"Successfully Deleted Contact",
													Toast.LENGTH_LONG).show();
											new AsyncDBQuery(DetailView.this,
													recloc.get(CURRENT_TRACK_NUMBER))
													.execute();
											// After the delete, the lists are emptied and reloaded
											// from page 0, so the indices of the remaining rows
											// shift and the index resets to the first row.
											CURRENT_TRACK_NUMBER = 0;
											namelist.clear();
											numberlist.clear();
											contact_info.clear();
											recloc.clear();
											listnum = 0;
											// Resetting both makes create_array_detaillist start
											// again at the first page and lets scrolling load
											// later pages.
											iscompletelistload = false;
											create_array_detaillist(number);
											adapter.notifyDataSetChanged();
										} catch (Exception e) {
											Toast.makeText(mContext,
													"Can not delete recording.",
													Toast.LENGTH_LONG).show();
										}
									}
								});
						builder.setNegativeButton("NO",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										// User cancelled the dialog
									}
								});
						AlertDialog alert = builder.create();
						alert.show();
					} else {
						Toast.makeText(mContext, "Select A Record To Delete",
								Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {

				}
			}
		});

		share.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Same precondition as delete: a player must exist and CURRENT_TRACK_NUMBER
					// must index recloc.
					if (mPlayer != null
							&& recloc.get(CURRENT_TRACK_NUMBER) != null) {
						Intent shareIntent = new Intent();
						shareIntent.setAction(Intent.ACTION_SEND);
						shareIntent
								.putExtra(
										Intent.EXTRA_STREAM,
										Uri.fromFile(new File(
												recloc.get(CURRENT_TRACK_NUMBER))));
						// The recording is sent as a file URI with a wildcard type, so the chooser
						// offers any app that accepts a stream.
						shareIntent.setType("*/*");
						startActivity(Intent.createChooser(shareIntent,
								getResources().getText(R.string.send_to)));
						Toast.makeText(mContext, "Share Current Recording",
								Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(mContext, "Select A Record To Share",
								Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
				}
			}
		});
		// The starting look matches the stopped state: seek bar off and all four buttons tinted
		// dark grey.
		seekbarseek.setEnabled(false);
		prev.setColorFilter(Color.DKGRAY, Mode.MULTIPLY);
		next.setColorFilter(Color.DKGRAY, Mode.MULTIPLY);
		play.setColorFilter(Color.DKGRAY, Mode.MULTIPLY);
		stop.setColorFilter(Color.DKGRAY, Mode.MULTIPLY);

		listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// With nothing playing, the old MediaPlayer is released and a new one is created.
				// While playing, the existing one is stopped, reset and reused.
				if (!MEDIA_PLAYING) {
					if (mPlayer != null) {
						mPlayer.release();
					}
					mPlayer = new MediaPlayer();
					try {
						// If the source cannot be set, this toast shows, then prepare throws as
						// well and the second toast follows.
						mPlayer.setDataSource(recloc.get(position));
					} catch (Exception e) {
						Toast.makeText(mContext, "Source Not Found",
								Toast.LENGTH_LONG).show();
					}
					try {
						mPlayer.prepare();
						mPlayer.start();
						MEDIA_PLAYING = true;
						MEDIA_STOP = false;
						MEDIA_PAUSE = false;
						seekbarseek.setEnabled(true);
						prev.setColorFilter(Color.WHITE, Mode.MULTIPLY);
						next.setColorFilter(Color.WHITE, Mode.MULTIPLY);
						play.setColorFilter(Color.WHITE, Mode.MULTIPLY);
						stop.setColorFilter(Color.WHITE, Mode.MULTIPLY);
						play.setImageResource(R.drawable.pause);
						next.setEnabled(true);
						prev.setEnabled(true);
						stop.setEnabled(true);
						play.setEnabled(true);
						// The index and label are updated only after start succeeds, so a failed
						// tap leaves the previous index in place.
						CURRENT_TRACK_NUMBER = position;
						CURRENT_TRACK = namelist.get(CURRENT_TRACK_NUMBER)
								+ "_"
								+ contact_info
										.get((CURRENT_TRACK_NUMBER * 4) + 1)
								+ "_"
								+ contact_info
										.get((CURRENT_TRACK_NUMBER * 4) + 0);
						textviewplaying.setText(CURRENT_TRACK);
						currentduration = 0;
						// The loop's first tick runs inside seekbarupdatestart before threadprog
						// is set true, so after a stop that first tick skips its update and the
						// tick 10 ms later draws.
						seekbarupdatestart();
						threadprog = true;
					} catch (Exception e) {
						Toast.makeText(mContext, "Can Not Start Playing...",
								Toast.LENGTH_LONG).show();
					}
				} else {
					// While a track plays, the existing player is stopped, reset and given the new
					// source instead of being replaced.
					try {
						mPlayer.stop();
						mPlayer.reset();

						CURRENT_TRACK_NUMBER = position;
						mPlayer.setDataSource(recloc.get(CURRENT_TRACK_NUMBER));
						mPlayer.prepare();
						mPlayer.start();
						MEDIA_PLAYING = true;
						MEDIA_STOP = false;
						MEDIA_PAUSE = false;
						prev.setColorFilter(Color.WHITE, Mode.MULTIPLY);
						next.setColorFilter(Color.WHITE, Mode.MULTIPLY);
						play.setColorFilter(Color.WHITE, Mode.MULTIPLY);
						stop.setColorFilter(Color.WHITE, Mode.MULTIPLY);
						next.setEnabled(true);
						prev.setEnabled(true);
						stop.setEnabled(true);
						play.setEnabled(true);
						play.setImageResource(R.drawable.pause);
						CURRENT_TRACK = namelist.get(CURRENT_TRACK_NUMBER)
								+ "_"
								+ contact_info
										.get((CURRENT_TRACK_NUMBER * 4) + 1)
								+ "_"
								+ contact_info
										.get((CURRENT_TRACK_NUMBER * 4) + 0);
						textviewplaying.setText(CURRENT_TRACK);
						currentduration = 0;
						seekbarupdatestart();
						threadprog = true;
					} catch (Exception e) {
						Toast.makeText(mContext, "Can Not Start Playing...",
								Toast.LENGTH_LONG).show();
					}
				}
			}
		});
		// Dragging sets threadprog to false so the loop does not move the thumb under the finger.
		// Only user changes seek, and progress is in milliseconds because the loop sets max to the
		// duration.
		seekbarseek.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				threadprog = true;
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				threadprog = false;
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				if (fromUser) {
					try {
						mPlayer.seekTo(progress);
					} catch (Exception e) {

					}
				}
			}
		});
	}

	/**
	 * Returns the _ID of the first PhoneLookup match as a string, or "" when nothing matches or
	 * the query fails.
	 */
	public String getcontactID(String number) {
		String contactid = "";
		try {
			Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI,
					Uri.encode(number));
			String[] projection = new String[] { PhoneLookup.DISPLAY_NAME,
					PhoneLookup._ID };
			Cursor cursor = mContext.getContentResolver().query(uri,
					projection, null, null, null);
			if (cursor.moveToFirst()) {
				contactid = cursor.getString(cursor
						.getColumnIndexOrThrow(PhoneLookup._ID));
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return contactid;
	}

	@SuppressLint("InlinedApi")
	public Uri getImage(String number) {
		Uri contactimage = null;
		Long contactid = null;
		try {
			try {
				contactid = Long.parseLong(getcontactID(number));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (java.lang.NumberFormatException e) {
		}
		try {
			contactimage = Uri.withAppendedPath(
					ContentUris.withAppendedId(
							ContactsContract.Contacts.CONTENT_URI, contactid),
					ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return contactimage;
	}

	// Loads the next page of 20 rows; contact_info gets four entries per
	// recording: time, date, duration, incoming.
	public void create_array_detaillist(String num) {
		// Each page reopens the helper and runs the full display query, then moves straight to the
		// page's first row.
		sql = new SQLliteHelper(mContext);
		cursor = sql.display();
		cursor.moveToFirst();
		// Fails when the table has no row at position 20*listnum. With 45 rows, page 2 reads 40 to
		// 44, and page 3 fails at 60 and marks the list complete.
		if (cursor.moveToPosition((20 * listnum))) {
			while (!cursor.isAfterLast()
					&& cursor.getPosition() < ((listnum * 20) + 20)) {
				// Rows for other numbers are skipped but still use up positions in the page.
				if (cursor.getString(cursor.getColumnIndex("number")).compareTo(
						num) == 0) {
					try {
						// The name comes from a contacts lookup for each row, and getname falls
						// back to the intent's name.
						namelist.add(getname(cursor.getString(cursor
								.getColumnIndex("number"))));
						numberlist.add(cursor.getString(cursor
								.getColumnIndex("number")));
						contact_info.add(cursor.getString(cursor
								.getColumnIndex("calltime")));
						contact_info.add(cursor.getString(cursor
								.getColumnIndex("calldate")));
						contact_info.add(cursor.getString(cursor
								.getColumnIndex("callduration")));
						contact_info.add(cursor.getString(cursor
								.getColumnIndex("incoming")));
						recloc.add(cursor.getString(cursor
								.getColumnIndex("recordlocation")));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				cursor.moveToNext();
			}
		} else {
			iscompletelistload = true;
		}
		cursor.close();
		cursor = null;
		sql.close();
		// listnum advances even after the last page, and clearing loading lets onScroll ask again.
		listnum++;
		loading = false;
	}

	public String getname(String number) {
		// Defaults to the name from the intent and is replaced by the first DISPLAY_NAME that the
		// phone_lookup query returns.
		String name = this.name;
		Uri uri = Uri.parse("content://com.android.contacts/phone_lookup");
		String[] projection = new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME };
		try {
			uri = Uri.withAppendedPath(uri, Uri.encode(number));
			Cursor cursor = mContext.getContentResolver().query(uri,
					projection, null, null, null);
			if (cursor.moveToFirst()) {
				name = cursor.getString(0);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return name;
	}

	/**
	 * Reposts itself every 10 ms until the next start replaces it or the activity is destroyed.
	 */
	public void seekbarupdatestart() {
		// Removing the previous runnable first keeps one loop running; otherwise each row tap
		// would add another loop updating the same bar.
		handler.removeCallbacks(SeekBarUpdateTask);
		SeekBarUpdateTask = new Runnable() {
			public void run() {
				// Updates only while the position is within the duration and threadprog is true.
				// setMax runs on each tick so progress maps one to one onto milliseconds.
				if (mPlayer.getCurrentPosition() <= mPlayer.getDuration()
						&& threadprog) {
					seekbarseek.setMax(mPlayer.getDuration());
					currentduration = mPlayer.getCurrentPosition();
					// Shows whole seconds: a position of 12345 ms reads "12 Sec".
					audiotime.setText(currentduration / 1000 + " Sec");
					seekbarseek.setProgress(mPlayer.getCurrentPosition());
				}
				// Reposts whether or not the update ran, so the loop continues until it is
				// removed.
				handler.postDelayed(SeekBarUpdateTask, 10);
			}
		};
		SeekBarUpdateTask.run();
	}

	/**
	 * True when display_settings returns at least one row, and false when it returns none or the
	 * query throws. It also replaces the sql field with a new helper.
	 */
	public boolean issettings() {
		Boolean settings = false;
		Cursor cursor;
		try {
			sql = new SQLliteHelper(this);
			cursor = sql.display_settings();
			if (cursor.getCount() != 0) {
				settings = true;
			}
			cursor.close();
		} catch (Exception e) {
		}
		return settings;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the seek bar loop from reposting after this activity is gone.
		handler.removeCallbacks(SeekBarUpdateTask);
	}

	@Override
	public void onBackPressed() {
		// Back always opens MainActivity and finishes this one, instead of returning to whatever
		// screen came before.
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		finish();
	}
	@Override
    public void onStart() {
        super.onStart();
        // Paired with activityStop in onStop so analytics sees this screen's visible span.
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }

}
