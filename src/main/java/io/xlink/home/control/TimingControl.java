/*
 * Drives the timer screens of the home app: a list dialog of stored timers, an add/edit dialog
 * with hour and minute wheels, and two picker dialogs for the scene and the repeat weekdays. One
 * shared instance keeps the dialogs, the timer being edited (addnewtim), the picked time, the
 * scene id and the weekday cycle in fields, so every dialog reads and writes the same state.
 * show() opens the list from TimingManage's cached data, or first fetches it with a timer.get
 * request. Confirming the edit dialog checks the choices, builds the runtime string and sends
 * timer.add or timer.update through XlinkAgent; the callbacks update TimingManage, refresh the
 * adapter and bring the list dialog back.
 */
package io.xlink.home.control;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.xlink.home.R;
import io.xlink.home.activity.MainActivity;
import io.xlink.home.adapter.SelectDateRepeatAdapter;
import io.xlink.home.adapter.SelectDateRepeatAdapter.ViewHolderr;
import io.xlink.home.adapter.SelectSceneAdapter;
import io.xlink.home.adapter.SmarttimeSwipeAdapter;
import io.xlink.home.adapter.SmarttimeSwipeAdapter.onImageItemClickListener;
import io.xlink.home.adapter.SmarttimeSwipeAdapter.onRightItemClickListener;
import io.xlink.home.entity.Scene;
import io.xlink.home.entity.TimingInfo;
import io.xlink.home.manage.ScenesManage;
import io.xlink.home.manage.TimingManage;
import io.xlink.home.model.Constant;
import io.xlink.home.model.SmartHomeApplication;
import io.xlink.home.parse.JSonTiming;
import io.xlink.home.parse.JsonPut;
import io.xlink.home.parse.PacketParse;
import io.xlink.home.util.SharedPreferencesUtil;
import io.xlink.home.util.ToastUtil;
import io.xlink.home.view.NumericWheelAdapter;
import io.xlink.home.view.OnWheelChangedListener;
import io.xlink.home.view.OnWheelScrollListener;
import io.xlink.home.view.SwipeListView;
import io.xlink.home.view.WheelView;
import io.xlink.home.view.dialog.CustomDialog;
import io.xlink.net.SendTask;
import io.xlink.net.XlinkAgent;
import io.xlink.net.listener.XlinkPacketListener;

import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;

/**
 * Serves as the click listener for every view wired with setOnClickListener(this) in the dialogs;
 * onClick dispatches on the view id.
 */
public class TimingControl implements OnClickListener {
	/**
	 * Created lazily by getInstance and then reused, so fields set during one show() are still
	 * present when the next one starts.
	 */
	private static TimingControl instance;
	private SwipeListView sListView;
	SmarttimeSwipeAdapter mAdapter;
	private CustomDialog addTimDialog;
	private CustomDialog chooseRepeatDate;
	private TextView week_text;
	private TextView hint;
	/**
	 * timeScrolled is true while either wheel is being dragged. The change listener copies wheel
	 * positions into hour and minute only when it is false, and scroll-finished copies them
	 * instead.
	 */
	private boolean timeChanged = false;
	private boolean timeScrolled = false;
	/**
	 * True while the edit dialog is creating a timer. On confirm it chooses between
	 * addTimingNetWork and UpdateTiming, and it decides whether an editBackup is taken.
	 */
	private boolean isNew = false;
	/**
	 * Comma-separated weekday cycle in the form sent to the server, for example "1,5,0". Null or
	 * empty means a one-shot timer.
	 */
	private  String dateInfo=null;//选择日期
	private Context con;
	private CustomDialog indexDialog;
	ListView lv;
	SelectDateRepeatAdapter se_userAdapter;
	/**
	 * Picked scene id as a string. "-1" means none and blocks confirm. seleScene parses it with
	 * Integer.parseInt, so it must stay numeric.
	 */
	private String scene_adapgetId="-1";
	private TextView select_scene;
	SelectSceneAdapter scene_adap;
	SparseArray<Scene> ss;
	/**
	 * Timers taken from TimingManage. List positions map to entries through valueAt(position),
	 * while removal uses the timer id as the key.
	 */
	private SparseArray<TimingInfo> tims;
	/**
	 * Hour (0-23) and minute (0-59) picked on the wheels. getTimDate and smarttime_sureOnClick
	 * read them.
	 */
	private int hour;
	private int minute;
	/**
	 * Timer being added or edited. For an edit this is the same object held in tims, so its
	 * changes show in the list before the server answers.
	 */
	private TimingInfo addnewtim;
	/**
	 * Copy of the editable fields, taken before a confirm on an existing timer. UpdateTiming hands
	 * it to its callbacks and clears it.
	 */
	private TimingInfo editBackup;
	private int p;
	/**
	 * Holds the pressed right-side button so the delete callback can remove that row from the
	 * swipe list.
	 */
	private View deleteView;
	RelativeLayout stitle_rl;
	
	ImageView fill_dialog_add;
	ImageView fill_dialog_back;
	TextView fill_dialog_title;
	private TextView addsmarttime_title;
	private ImageView fill_dialog_back1;
	private TextView fill_dialog_title1;
	private ImageView timing_back;
	private TextView select_midtitle;
	private TextView fill_dialog_title2;
	private TextView fill_dialog_title3;

	/**
	 * Returns the single shared controller, creating it on the first call.
	 */
	public static TimingControl getInstance(){
		if (instance==null) {
			instance=new TimingControl();
		}
		return instance;
	}
	private TimingControl(){
		
	}
	
	/**
	 * Stores the context that every dialog built here uses. With cached timers the list opens at
	 * once. Otherwise getTimingList fetches them and opens the list from its success callback, so
	 * nothing is shown if that request fails.
	 */
	public void show(Context context){
		con=context;
		if (TimingManage.getInstance().isIfData()) {
			index();
		} else {
			getTimingList();
		}
	}
	
	/**
	 * Builds a new list dialog on every call and binds it to the TimingManage data. Portrait mode
	 * hides the landscape title bar and shows an included title with back and add buttons;
	 * landscape does the reverse.
	 */
	private void index(){		
		this.tims=TimingManage.getInstance().getHashMap();
		indexDialog=new CustomDialog(con, Constant.sw1 ,Constant.sh1, R.layout.dialog_smarttime, R.style.Theme_dialog);
		sListView=(SwipeListView) indexDialog.findViewById(R.id.smarttime_lv);
		hint=(TextView) indexDialog.findViewById(R.id.hint);
		stitle_rl=(RelativeLayout) indexDialog.findViewById(R.id.smarttime_title_rl);
		fill_dialog_back=(ImageView) indexDialog.findViewById(R.id.fill_dialog_back);
		fill_dialog_add=(ImageView) indexDialog.findViewById(R.id.fill_dialog_add);
		fill_dialog_title=(TextView) indexDialog.findViewById(R.id.fill_dialog_title);
		if (MainActivity.isPort) {
			stitle_rl.setVisibility(View.GONE);
			indexDialog.findViewById(R.id.smarttime_title_inclu).setVisibility(View.VISIBLE);
			fill_dialog_add.setVisibility(View.VISIBLE);
			fill_dialog_add.setOnClickListener(this);
			fill_dialog_title.setText(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.T_TIMMER));
			fill_dialog_back.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					indexDialog.dismiss();					
				}
			});
		} else {
			stitle_rl.setVisibility(View.VISIBLE);
			indexDialog.findViewById(R.id.smarttime_title_inclu).setVisibility(View.GONE);
		}
		// With no timers the list is hidden and the hint text is shown. deleteTimingNetWork and
		// addTimingNetWork switch these two views again.
		if (this.tims==null||this.tims.size()==0) {
			sListView.setVisibility(View.GONE);
			hint.setVisibility(View.VISIBLE);
		} else {
			sListView.setVisibility(View.VISIBLE);
			hint.setVisibility(View.GONE);
		}
		
		// Tapping a row opens the edit dialog for that timer.
		sListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				addTimingDialog(tims.valueAt(position));
			}
		});
		indexDialog.show();
		// smart_add is the landscape add button. onClick checks that scenes exist before it opens
		// an empty edit dialog.
		indexDialog.findViewById(R.id.smart_add).setOnClickListener(this);
		// The adapter receives the swipe list's right-side width so that rows can reveal the
		// delete and edit buttons.
		mAdapter = new SmarttimeSwipeAdapter(con,tims,sListView.getRightViewWidth());
		mAdapter.setOnRightItemClickListener(new onRightItemClickListener() {
			
			@Override
			public void onRightItemClick(View v, int position) {
				p=position;
				deleteView=v;
				// The delete button sends a delete request for the row's server id; the edit
				// button opens the same dialog as a row tap.
				switch (v.getId()) {
				case R.id.item_right_delete:deleteTimingNetWork(tims.valueAt(position).getTid()); break;
				case R.id.item_right_edit:addTimingDialog(tims.valueAt(position));break;
				}			
			}
		});
		
		mAdapter.setOnImageItemClickListenerClickListener(new onImageItemClickListener() {
			
			@Override
			public void onImageItemClick(View v, int position) {
				// The image toggles the enabled flag f1 between "1" and "0" on the stored object
				// and sends it directly to UpdateTiming. No editBackup is taken on this path, and
				// f1 is not among the fields copyEditable restores.
				if (tims.valueAt(position).getF1().equals("1")) {
					addnewtim=tims.valueAt(position);
					addnewtim.setF1("0");	
					UpdateTiming();				
				}else {
					addnewtim=tims.valueAt(position);
					addnewtim.setF1("1");							
					UpdateTiming();	
				}	
			}
		});
		sListView.setAdapter(mAdapter);
		
	}
	
	
	/**
	 * Opens the add/edit dialog. Passing null starts a new timer; otherwise the given timer is
	 * edited in place. The list dialog is dismissed first, and both back buttons show it again.
	 */
	private void addTimingDialog(TimingInfo timingInfo){
		indexDialog.dismiss();
		// A null timingInfo means add. The new timer has trigger "-1" and total 1, and isNew=true
		// later routes the confirm to addTimingNetWork instead of UpdateTiming.
		if (timingInfo==null) {
			scene_adapgetId="-1";
			dateInfo=null;
			addnewtim=new TimingInfo();
			addnewtim.setTrigger("-1");
			addnewtim.setTotal(1);
			isNew=true;
		} else {
			addnewtim=timingInfo;
			// The picker state is loaded from the timer, so opening a picker preselects the
			// timer's current scene and weekdays.
			scene_adapgetId=addnewtim.getTrigger();
			dateInfo=addnewtim.getTimecycle();
			isNew=false;
		}
		addTimDialog=new CustomDialog(con, Constant.sw1 ,Constant.sh1, R.layout.dialog_addsmarttime, R.style.Theme_dialog);
		
		select_scene=(TextView) addTimDialog.findViewById(R.id.scene_text);
		
		addTimDialog.show();
		addTimDialog.findViewById(R.id.smarttime_sure).setOnClickListener(this);
		addsmarttime_title=(TextView) addTimDialog.findViewById(R.id.addsmarttime_title);
		fill_dialog_title1=(TextView) addTimDialog.findViewById(R.id.fill_dialog_title);
		fill_dialog_back1=(ImageView) addTimDialog.findViewById(R.id.fill_dialog_back);
		timing_back=(ImageView) addTimDialog.findViewById(R.id.timing_back);
		if (MainActivity.isPort) {
			addsmarttime_title.setVisibility(View.GONE);
			timing_back.setVisibility(View.GONE);
			fill_dialog_title1.setText(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.T_ADD_TIMMER));
			fill_dialog_back1.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (!indexDialog.isShowing()) {
						indexDialog.show();
					}
					addTimDialog.dismiss();
					
				}
			});
		} else {
			addTimDialog.findViewById(R.id.addsmarttime_title_inclu).setVisibility(View.GONE);
		}
		
		timing_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!indexDialog.isShowing()) {
					indexDialog.show();
				}
				addTimDialog.dismiss();
				
			}
		});
		week_text=(TextView) addTimDialog.findViewById(R.id.week_text);			
		// A null or empty cycle shows the not-chosen text. Otherwise the timer formats its own
		// cycle for display.
		if (addnewtim.getTimecycle()==null||addnewtim.getTimecycle().equals("")) {
			week_text.setText(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.T_TEMP_NO_CHOOSE));
		} else {
			week_text.setText(addnewtim.getStringTimecycle());
		}
		String sceneName="";
		// A trigger that resolves to a known scene shows that scene's name. Otherwise the first
		// scene's name is shown, and any exception, such as one from an empty scene list, is
		// ignored. This display does not change scene_adapgetId.
		if (addnewtim.getTrigger()!=null&&!addnewtim.getTrigger().equals("")&&ScenesManage.getInstance().seleteScene(addnewtim.getTrigger())!=null) {
			sceneName=ScenesManage.getInstance().seleteScene(addnewtim.getTrigger()).getName();
		} else {
			try {
				sceneName=ScenesManage.getInstance().getScenes().valueAt(0).getName();
			} catch(Exception e) {
				
			}
			
		}
		select_scene.setText(sceneName);
		addTimDialog.findViewById(R.id.scene_rl).setOnClickListener(this);
		
		// 时
		final WheelView hours = (WheelView) addTimDialog.findViewById(R.id.hour);
		// The hour wheel covers 0-23, so its item index equals the hour. The minute wheel covers
		// 0-59 with two-digit labels and wraps around.
		NumericWheelAdapter numericWheelAdapter1 = new NumericWheelAdapter(0, 23);
		hours.setAdapter(numericWheelAdapter1);
		hours.setLabel(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.T_HOUR));
        // 分
        final WheelView mins = (WheelView) addTimDialog.findViewById(R.id.mins);
        NumericWheelAdapter numericWheelAdapter2 = new NumericWheelAdapter(0,
                59, "%02d");
        mins.setAdapter(numericWheelAdapter2);
        mins.setLabel(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.T_MIN));
        mins.setCyclic(true);
        // 设置当前时间
        final Calendar c = Calendar.getInstance();
		// The runtime is read from its last eight characters, in the form HH:mm:ss. For "08:30:00"
		// the first five characters give "08:30", which splits into hour 8 and minute 30. A
		// runtime shorter than eight characters, or one that fails to parse, falls back to the
		// current clock time.
		if (addnewtim.getRuntime() == null
				|| addnewtim.getRuntime().length() < 8) {
			this.hour = c.get(Calendar.HOUR_OF_DAY);
			this.minute = c.get(Calendar.MINUTE);
			hours.setCurrentItem(this.hour);
			mins.setCurrentItem(this.minute);
		} else {
			try {
				String[] date = addnewtim.getRuntime().substring(addnewtim.getRuntime().length()-8).substring(0, 5).trim().split(":");
				this.hour = Integer.parseInt(date[0]);
				this.minute = Integer.parseInt(date[1]);
				hours.setCurrentItem(Integer.parseInt(date[0]));
				mins.setCurrentItem(Integer.parseInt(date[1]));
			} catch (Exception e) {
				e.printStackTrace();
				this.hour = c.get(Calendar.HOUR_OF_DAY);
				this.minute = c.get(Calendar.MINUTE);
				hours.setCurrentItem(this.hour);
				mins.setCurrentItem(this.minute);
			}

		}
		// Updates hour and minute on each wheel step unless a drag is in progress. During a drag,
		// the scroll listener records the final position when scrolling stops.
		OnWheelChangedListener wheelListener = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if (!timeScrolled) {
					timeChanged = true;
					hour = hours.getCurrentItem();
					minute = mins.getCurrentItem();
				}
				timeChanged = false;
			}
		};
		hours.addChangingListener(wheelListener);
		mins.addChangingListener(wheelListener);

		OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {
				timeScrolled = true;
			}

			public void onScrollingFinished(WheelView wheel) {
				timeScrolled = false;
				hour = hours.getCurrentItem();
				minute = mins.getCurrentItem();
				timeChanged = false;
			}
		};
		hours.addScrollingListener(scrollListener);
		mins.addScrollingListener(scrollListener);
		// re_rl opens the weekday picker and scene_rl opens the scene picker, both through
		// onClick.
		addTimDialog.findViewById(R.id.re_rl).setOnClickListener(this);
	}
	/**
	 * Shows a scene picker over a clone of the scene list, so the adapter and the click handler
	 * index the same snapshot. The current selection is marked by parsing scene_adapgetId, which
	 * passes -1 when no scene is chosen. Picking a row closes the dialog, writes the scene's name
	 * into the edit dialog and stores its id in scene_adapgetId.
	 */
	private void seleScene(){
	final SparseArray<Scene> ss=ScenesManage.getInstance().getScenes().clone();	
		// This dialog reuses the chooseRepeatDate field, so the field always holds whichever
		// picker was opened last.
		chooseRepeatDate=new CustomDialog(con, Constant.sw1 ,Constant.sh1, R.layout.dialog_addpushuser, R.style.Theme_dialog);
		chooseRepeatDate.show();
		ListView weekdate=(ListView) chooseRepeatDate.findViewById(R.id.add_user_listview);
		TextView re_back=(TextView) chooseRepeatDate.findViewById(R.id.sureadd);
		re_back.setVisibility(View.GONE);					 
		TextView select_midtitle=(TextView) chooseRepeatDate.findViewById(R.id.select_midtitle);
		fill_dialog_title3=(TextView) chooseRepeatDate.findViewById(R.id.fill_dialog_title);
		select_midtitle.setText( SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.TC_MODE));
		if (MainActivity.isPort) {
			select_midtitle.setVisibility(View.GONE);
			fill_dialog_title3.setText( SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.TC_MODE));
			chooseRepeatDate.findViewById(R.id.fill_dialog_back).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					chooseRepeatDate.dismiss();
				}
			});
		} else {
			chooseRepeatDate.findViewById(R.id.addpushuser_title_inclu).setVisibility(View.GONE);
		}
		scene_adap=new SelectSceneAdapter(ss ,con);
		scene_adap.setSele(Integer.parseInt(scene_adapgetId));
		weekdate.setAdapter(scene_adap);
		weekdate.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				chooseRepeatDate.dismiss();																
				select_scene.setText(ss.valueAt(position).getName());
				scene_adapgetId=ss.valueAt(position).getId()+"";
			}
		});	
	}
	
	
	
	/**
	 * Shows the weekday picker. The adapter is seeded from dateInfo and keeps a list of selected
	 * row positions 0-6. Tapping a row adds or removes its position and toggles its checkbox.
	 * dateInfo is not written until sureadd is handled in onClick.
	 */
	private void chooseRepeatDate(){
		chooseRepeatDate=new CustomDialog(con, Constant.sw1 ,Constant.sh1, R.layout.dialog_addpushuser, R.style.Theme_dialog);
		chooseRepeatDate.show();
		lv=(ListView) chooseRepeatDate.findViewById(R.id.add_user_listview);
		chooseRepeatDate.findViewById(R.id.sureadd).setOnClickListener(this);					 
		se_userAdapter=new SelectDateRepeatAdapter(con);
		select_midtitle=(TextView) chooseRepeatDate.findViewById(R.id.select_midtitle);
		fill_dialog_title2=(TextView) chooseRepeatDate.findViewById(R.id.fill_dialog_title);
		select_midtitle.setText(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.TC_CYCLE_SELECT));
		if (MainActivity.isPort) {
			select_midtitle.setVisibility(View.GONE);
			fill_dialog_title2.setText(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.TC_CYCLE_SELECT));
			chooseRepeatDate.findViewById(R.id.fill_dialog_back).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					chooseRepeatDate.dismiss();
				}
			});
		} else {
			chooseRepeatDate.findViewById(R.id.addpushuser_title_inclu).setVisibility(View.GONE);
		}
		se_userAdapter.setWeek(dateInfo);
		lv.setAdapter(se_userAdapter);
		lv.setOnItemClickListener(new OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						ViewHolderr holder = (ViewHolderr) view.getTag();
						if (holder.selectCb.isChecked()) {
							// Integer.valueOf makes remove match the stored position value rather
							// than an index into the list.
							se_userAdapter.getList().remove(Integer.valueOf(position));							
						} else {														
							se_userAdapter.getList().add(Integer.valueOf(position));
						}							
						holder.selectCb.toggle();
					}
				});
	}
	/**
	 * Sends a timer.del request for the server id. On ret 0 the timer is removed from
	 * TimingManage, its row from the swipe view and its entry from tims by the same id. The
	 * adapter then refreshes, and the hint appears once the list is empty. A timeout only shows a
	 * toast; other ret values and parse errors change nothing.
	 */
	private void deleteTimingNetWork(final int id){
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("type", "timer.del");
		map.put("id", id);
		XlinkAgent.sendTask(new SendTask(map, new XlinkPacketListener() {
			
			@Override
			public void onTimeout() {
				ToastUtil.make(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.TC_DELET_FAILED));
				
			}
			
			@Override
			public void onReceive(String s) {
				PacketParse parse;
				try {
					parse = new PacketParse(s);
					if (parse.getRet() == 0) {
						ToastUtil.make(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.TC_DELET_SUCCESSED));			
						TimingManage.getInstance(). deleteTiming(id);						
						sListView.deleteItem(deleteView);
						tims.remove(id);
						mAdapter.notifyDataSetChanged();
						if (tims.size()==0) {
							sListView.setVisibility(View.GONE);
							hint.setVisibility(View.VISIBLE);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}));
			
	}

	/**
	 * Requests all timers for the user name stored in preferences. On ret 0 the value is parsed
	 * into timers, saved to TimingManage, and the list dialog is opened through index().
	 */
	private void getTimingList(){		
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("type", "timer.get");
		map.put("uid", SharedPreferencesUtil.queryValue("user_name"));
		XlinkAgent.sendTask(new SendTask(map, new XlinkPacketListener() {
			@Override
			public void onTimeout() {
				ToastUtil.make(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.TC_GET_TIME_OVERTIME));
			}

			@Override
			public void onReceive(String s) {
				PacketParse parse;
				try {
					parse = new PacketParse(s);
					if (parse.getRet() == 0) {
						try {
							TimingManage.getInstance().saveTiming(JSonTiming
									.toJSongetTimList(parse.getValue()));
							index();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}));				
	}
	
	/**
	 * Sends the fields of addnewtim as a nested value object in a timer.update request keyed by
	 * its tid. The edit dialog is closed first.
	 */
	private void UpdateTiming(){
		if (addTimDialog!=null) {
			addTimDialog.dismiss();
		}
		
		HashMap<String, Object> upDeMap = new HashMap<String, Object>();
		HashMap<String, Object> TimMap = new HashMap<String, Object>();
		upDeMap.put("type", "timer.update");
		upDeMap.put("id", addnewtim.getTid());
		
		TimMap.put("timertype", addnewtim.getTimertype());
		TimMap.put("timersubtype", addnewtim.getTimersubtype());
		TimMap.put("trigger", addnewtim.getTrigger());
		TimMap.put("total", addnewtim.getTotal());
		TimMap.put("runtime", addnewtim.getRuntime());
		TimMap.put("timecycle", addnewtim.getTimecycle());
		TimMap.put("uid", addnewtim.getUid());
		TimMap.put("f1", addnewtim.getF1());
		upDeMap.put("value",JsonPut.getObject(TimMap));
		// The timer and backup are captured now and editBackup is cleared, so a later edit cannot
		// replace the backup that this request restores on failure.
		final TimingInfo target=addnewtim;
		final TimingInfo backup=editBackup;
		editBackup=null;
		XlinkAgent.sendTask(new SendTask(upDeMap, new XlinkPacketListener() {
			
			@Override
			public void onTimeout() {
				ToastUtil.make(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.TC_REFRESH_FAILED));
				// On timeout, or on a nonzero ret below, the captured backup is copied back onto
				// the timer, restoring its cycle, runtime, trigger and type.
				if (backup!=null) {
					copyEditable(backup, target);
				}
			}
			
			@Override
			public void onReceive(String s) {
				PacketParse parse;
				try {
					parse = new PacketParse(s);
					if (parse.getRet() == 0) {
						// On success the manager is updated, the list is reloaded from it with a
						// full invalidate, and the list dialog is shown again.
						TimingManage.getInstance().updateTiming(addnewtim);
						tims=TimingManage.getInstance().getHashMap();
						mAdapter.setData(tims);
						mAdapter.notifyDataSetInvalidated();
						if (!indexDialog.isShowing()) {
							indexDialog.show();
						}
					} else if (backup!=null) {
						copyEditable(backup, target);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}));	
	}

	/**
	 * Sets the new timer's uid from preferences, then sends a timer.add request with its fields at
	 * the top level of the map, unlike the nested value that timer.update uses.
	 */
	private void addTimingNetWork(){	
		addnewtim.setUid(SharedPreferencesUtil.queryValue("user_name"));
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("type", "timer.add");
		map.put("timertype", addnewtim.getTimertype());
		map.put("timersubtype", addnewtim.getTimersubtype());
		map.put("trigger", addnewtim.getTrigger());
		map.put("total", addnewtim.getTotal());
		map.put("runtime", addnewtim.getRuntime());
		map.put("timecycle", addnewtim.getTimecycle());
		map.put("uid", addnewtim.getUid());
		map.put("f1", addnewtim.getF1());
		
		XlinkAgent.sendTask(new SendTask(map, new XlinkPacketListener() {

			
			@Override
			public void onTimeout() {
				ToastUtil.make(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.TC_ADD_TIME_FAILED));
			}

			
			@Override
			public void onReceive(String s) {
				PacketParse parse;
				try {
					parse = new PacketParse(s);
					if (parse.getRet() == 0) {
						ToastUtil.make(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.TC_ADD_TIME_SUCCEED));
						// The id assigned by the server comes back through getIntId and becomes
						// the new timer's tid before it is stored.
						addnewtim.setTid(parse.getIntId());						
						TimingManage.getInstance().addTiming(addnewtim);
						tims=TimingManage.getInstance().getHashMap();
						mAdapter.setData(tims);
						mAdapter.notifyDataSetInvalidated();
						// On success the dialogs are swapped back and the list is made visible,
						// since it may have been hidden while empty.
						addTimDialog.dismiss();
						indexDialog.show();
						sListView.setVisibility(View.VISIBLE);
						hint.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}));
	}
	
	/**
	 * Formats a one-shot runtime as year-month-day hour:minute:00 for today plus i days, using the
	 * picked hour and minute. Calendar.MONTH is zero-based, hence m+1. Month, day, hour and minute
	 * are zero-padded to two digits; with hour 7 and minute 5 the time part is "07:05:00".
	 */
	private String getTimDate(int i){
		Calendar ca=Calendar.getInstance();
		// move i days ahead so month and year roll over correctly
		ca.add(Calendar.DAY_OF_MONTH, i);
		int y=ca.get(Calendar.YEAR);
		int m=ca.get(Calendar.MONTH);
		int d=ca.get(Calendar.DAY_OF_MONTH);
		StringBuffer sb=new StringBuffer();
		sb.append(y);
		sb.append("-");
		if ((m+1)<10) {
		  sb.append("0"+(m+1));
		} else {
		  sb.append(m+1);
		}
		sb.append("-");
		if (d<10) {
			sb.append("0"+d);
		} else {
			sb.append(d);
		}
		sb.append(" ");
		String hh=this.hour+"";
		if (hh.length()==1) {
			hh="0"+this.hour;
		}
		sb.append(hh);
		sb.append(":");
		String mm=this.minute+"";
		if (mm.length()==1) {
			mm="0"+this.minute;
		}
		sb.append(mm);
		sb.append(":");
		sb.append("00");
		return sb.toString();
	}
	
	/**
	 * Copies only timecycle, runtime, trigger and timertype. tid, total, uid, timersubtype and f1
	 * are left unchanged.
	 */
	private void copyEditable(TimingInfo from, TimingInfo to) {
		to.setTimecycle(from.getTimecycle());
		to.setRuntime(from.getRuntime());
		to.setTrigger(from.getTrigger());
		to.setTimertype(from.getTimertype());
	}

	/**
	 * Undoes the confirm's writes on an edited timer when the confirm is rejected, then drops the
	 * backup.
	 */
	private void restoreEdit() {
		if (editBackup!=null) {
			copyEditable(editBackup, addnewtim);
			editBackup=null;
		}
	}

	/**
	 * Writes the picked cycle, time and scene into addnewtim, checks them, and sends an add or an
	 * update. A missing scene, or a one-shot time equal to the current minute, shows a toast and
	 * stops.
	 */
	private void smarttime_sureOnClick() {
		// These writes happen before the scene check. For an edit the previous values are kept
		// in editBackup and put back if the confirm is rejected or the update fails.
		editBackup=null;
		if (!isNew) {
			editBackup=new TimingInfo();
			copyEditable(addnewtim, editBackup);
		}
		addnewtim.setTimecycle(dateInfo);
		// This unpadded H:M runtime, such as "7:5", is replaced in both branches below once the
		// scene check passes.
		addnewtim.setRuntime(new StringBuilder().append(this.hour)
				.append(":").append(this.minute).toString());
		addnewtim.setTrigger(new StringBuilder().append(
				scene_adapgetId).toString());
		if (scene_adapgetId.equals("-1")) {
			ToastUtil.make(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.TC_SCENE_CANT_NULL));
			restoreEdit();
		} else {
			// A new timer gets subtype 1 and starts enabled with f1 "1". Edits keep their existing
			// values.
			if (isNew) {
				addnewtim.setTimersubtype(1);
				addnewtim.setF1("1");
			}
			// A repeating timer (type 3) stores only the padded time, for example "07:05:00"; the
			// cycle chooses the days.
			if (addnewtim.getTimecycle() != null && !addnewtim.getTimecycle().equals("")) {
				addnewtim.setTimertype(3);
				String hh=this.hour+"";
				if (hh.length()==1) {
					hh="0"+this.hour;
				}
				String mm=this.minute+"";
				if (mm.length()==1) {
					mm="0"+this.minute;
				}
				StringBuffer sb = new StringBuffer();
				sb.append(hh);
				sb.append(":").append(mm).append(":").append("00");
				String runtime=sb.toString();
				addnewtim.setRuntime(runtime);
			} else {
				// A one-shot timer (type 1) gets a full date: today if the picked time is later
				// than now, tomorrow if it is earlier. At 14:20, a pick of 09:00 has 14 > 9 and
				// runs tomorrow, while 14:45 runs today. Seconds are ignored, so a pick of the
				// current hour and minute is refused.
				addnewtim.setTimertype(1);
				Calendar c = Calendar.getInstance();
				int hh = c.get(Calendar.HOUR_OF_DAY);
				int mm = c.get(Calendar.MINUTE);
				if (hh > this.hour) {
					addnewtim.setRuntime(getTimDate(1));
				} else if (hh < this.hour) {
					addnewtim.setRuntime(getTimDate(0));
				} else if (hh == this.hour) {
					if (mm > this.minute) {
						addnewtim.setRuntime(getTimDate(1));
					} else if (mm < this.minute) {
						addnewtim.setRuntime(getTimDate(0));
					}else {
						ToastUtil.make(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.TC_TIME_CANT_SAME));
						restoreEdit();
						return ;
					}
				}
			}
			if (isNew) {
				addTimingNetWork();
			} else {
				UpdateTiming();
			}
		}
	}

	/**
	 * Dispatches clicks from every view registered with this listener across the list, edit and
	 * weekday dialogs.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both add buttons, one for each title layout, refuse to open the edit dialog when no
		// scene exists, since a timer must trigger a scene.
		case R.id.smart_add:
			if (ScenesManage.getInstance().getScenes()==null||ScenesManage.getInstance().getScenes().size()==0) {
				ToastUtil.make( SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.TC_NO_SCENE_CANT_ADD));
			} else {
				addTimingDialog(null);
			}
			
			break;
		case R.id.fill_dialog_add:
			if (ScenesManage.getInstance().getScenes()==null||ScenesManage.getInstance().getScenes().size()==0) {
				ToastUtil.make(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.TC_NO_SCENE_CANT_ADD));
			} else {
				addTimingDialog(null);
			}
			break;
		case R.id.smarttime_sure:
			smarttime_sureOnClick();
			break;
		case R.id.re_rl:
			chooseRepeatDate();
			break;
		case R.id.scene_rl:
			seleScene();
			break;
		// Turns the picked row positions into the server cycle and the display text. Rows 0-5
		// become days 1-6 and row 6 becomes 0, each followed by a comma, in the order the
		// positions sit in the adapter's list. Picking rows 0, 4 and 6 in that order gives
		// "1,5,0".
		case R.id.sureadd:
			chooseRepeatDate.dismiss();
			StringBuffer sb = new StringBuffer();
			StringBuffer timecycle = new StringBuffer();
			// Records whether any day was picked; isNew is left untouched.
			boolean anyDayPicked = false;
			for (int i : se_userAdapter.getList()) {		
					anyDayPicked = true;
					switch (i) {
					case 0:timecycle.append(1);sb.append(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.TC_MON));break;
					case 1:timecycle.append(2);sb.append(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.TC_TUE));break;
					case 2:timecycle.append(3);sb.append(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.TC_WED));break;
					case 3:timecycle.append(4);sb.append(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.TC_THU));break;
					case 4:timecycle.append(5);sb.append(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.TC_FRI));break;
					case 5:timecycle.append(6);sb.append(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.TC_SAT));break;
					case 6:timecycle.append(0);sb.append(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.TC_SUN));break;
					default:break;
				}
				sb.append(",");
				timecycle.append(",");
			}
			if (anyDayPicked) {
				// Drops the trailing comma from the cycle and from the shown days.
				timecycle.delete(timecycle.length()-1, timecycle.length());
				sb.delete(sb.length()-1, sb.length());
				dateInfo=timecycle.toString();
				week_text.setText(sb.toString());
			} else {
				// With no day picked, dateInfo is cleared, which makes the next confirm create a
				// one-shot timer.
				dateInfo=null;
				week_text.setText(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.TC_NOTSET_TEMP));
			}
			break;
		}
	}
}
