package com.fenvanor.redpacket;

import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ResProfitScratchTest {
	Activity act;

	View inflate(int id) {
		if (act == null) act = Robolectric.buildActivity(Activity.class).setup().get();
		return LayoutInflater.from(act).inflate(id, null);
	}

	void need(View root, int id, Class<?> type) {
		View v = root.findViewById(id);
		assertNotNull(act.getResources().getResourceEntryName(id), v);
		assertTrue(act.getResources().getResourceEntryName(id) + " is " + v.getClass(), type.isInstance(v));
	}

	void shot(View v, String name, int w, int h) throws Exception {
		v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, h == 0 ? View.MeasureSpec.UNSPECIFIED : View.MeasureSpec.EXACTLY));
		v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
		Bitmap b = Bitmap.createBitmap(v.getMeasuredWidth(), Math.max(1, v.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		FileOutputStream out = new FileOutputStream("/tmp/res-profit/shots/" + name + ".png");
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	@Test
	public void layouts() throws Exception {
		View v = inflate(R.layout.fragment_profit);
		RelativeLayout r = (RelativeLayout) v.findViewById(R.id.rl_invite_friend);
		need(r, R.id.iv_icon, ImageView.class); need(r, R.id.tv_name, TextView.class); need(r, R.id.tv_right, TextView.class);
		r = (RelativeLayout) v.findViewById(R.id.rl_grab);
		need(r, R.id.iv_icon, ImageView.class);
		((TextView) r.findViewById(R.id.tv_name)).setText(R.string.grab_red_packet);
		((ImageView) r.findViewById(R.id.iv_icon)).setImageResource(R.drawable.grab_red_packet);
		((TextView) r.findViewById(R.id.tv_right)).setText("赚 ？元");
		need(v, R.id.tv_regist, TextView.class); need(v, R.id.tv_today_earn, TextView.class); need(v, R.id.tv_history_earn, TextView.class);
		need(v, R.id.bsg_poster, com.fenvanor.redpacket.widget.BoyaaAutoSlidGallery.class);
		need(v, R.id.dots_poster, com.fenvanor.redpacket.widget.BoyaaDots.class);
		shot(v, "fragment_profit", 480, 800);
		TextView tt = (TextView) v.findViewById(R.id.tv_today_earn);
		System.out.println("DBG text=" + tt.getText() + " color=" + Integer.toHexString(tt.getCurrentTextColor()) + " size=" + tt.getTextSize() + " w=" + tt.getWidth() + " h=" + tt.getHeight() + " vis=" + tt.getVisibility() + " lines=" + tt.getLineCount());
		need(inflate(R.layout.gridview_item_act), R.id.iv_poster, ImageView.class);

		v = inflate(R.layout.activity_grab_redpacket);
		for (int id : new int[] {R.id.im_red_src, R.id.im_red_bg, R.id.return_arrow}) need(v, id, ImageView.class);
		for (int id : new int[] {R.id.tv_more_money, R.id.tv_random_money, R.id.tv_real_time, R.id.tv_alltime, R.id.title}) need(v, id, TextView.class);
		need(v, R.id.ll_loading, View.class); need(v, R.id.ll_network_unavailable, View.class);
		need(v, R.id.btn_retry, Button.class); need(v, R.id.btn_get_redpacket, Button.class);
		need(v, R.id.ll_redpacket, LinearLayout.class); need(v, R.id.ll_time, LinearLayout.class);
		v.findViewById(R.id.ll_redpacket).setVisibility(View.VISIBLE);
		v.findViewById(R.id.ll_time).setVisibility(View.VISIBLE);
		v.findViewById(R.id.return_arrow).setVisibility(View.VISIBLE);
		((TextView) v.findViewById(R.id.title)).setText(R.string.red_packet_title);
		((TextView) v.findViewById(R.id.tv_real_time)).setText(act.getString(R.string.red_packet_timeget, "12:00-12:30"));
		((TextView) v.findViewById(R.id.tv_real_time)).setTextColor(act.getResources().getColor(R.color.text_grab_time_color));
		((TextView) v.findViewById(R.id.tv_alltime)).setText("01小时02分03秒");
		v.findViewById(R.id.btn_get_redpacket).setEnabled(false);
		shot(v, "grab_waiting", 480, 800);
		v.findViewById(R.id.ll_time).setVisibility(View.GONE);
		((ImageView) v.findViewById(R.id.im_red_bg)).setImageResource(R.drawable.have_get_bg);
		v.findViewById(R.id.im_red_src).setVisibility(View.GONE);
		((TextView) v.findViewById(R.id.tv_real_time)).setTextColor(act.getResources().getColor(R.color.black));
		((TextView) v.findViewById(R.id.tv_random_money)).setText(act.getString(R.string.red_packet_happy, 1.25));
		v.findViewById(R.id.tv_random_money).setVisibility(View.VISIBLE);
		((Button) v.findViewById(R.id.btn_get_redpacket)).setText(R.string.red_packet_getready);
		shot(v, "grab_done", 480, 800);

		v = inflate(R.layout.activity_redpacket_manager);
		need(v, R.id.title, TextView.class); need(v, R.id.return_arrow, ImageView.class); need(v, R.id.tv_total_redpacket, TextView.class);
		need(v, R.id.lv_red_detail, com.costum.android.widget.LoadMoreListView.class);
		need(v, R.id.btn_retry, Button.class); need(v, R.id.lv_redpacket_empty, View.class);
		v = inflate(R.layout.redpacket_detail_list_layout);
		need(v, R.id.tv_get_time, TextView.class); need(v, R.id.tv_red_packet_count, TextView.class);

		v = inflate(R.layout.activity_today_income);
		View head = v.findViewById(R.id.head_income);
		need(head, R.id.return_arrow, ImageView.class); need(head, R.id.title, TextView.class);
		need(v, R.id.my_chart, com.fenvanor.redpacket.widget.MyChartView.class);
		need(v, R.id.tv_income, TextView.class); need(v, R.id.tv_percent, TextView.class);
		for (int id : new int[] {R.id.income_invitation, R.id.income_task, R.id.income_act, R.id.income_others}) {
			need(v, id, RelativeLayout.class);
			View row = v.findViewById(id);
			need(row, R.id.iv_icon, ImageView.class); need(row, R.id.tv_right, TextView.class); need(row, R.id.tv_name, TextView.class);
			((TextView) row.findViewById(R.id.tv_name)).setText(R.string.invite_income);
			((TextView) row.findViewById(R.id.tv_right)).setText("0.5元");
			((ImageView) row.findViewById(R.id.iv_icon)).setImageResource(R.drawable.invite_friend);
		}
		need(v, R.id.ll_today_income, LinearLayout.class); need(v, R.id.btn_retry, Button.class);
		v.findViewById(R.id.ll_today_income).setVisibility(View.VISIBLE);
		v.findViewById(R.id.ll_loading).setVisibility(View.GONE);
		((TextView) v.findViewById(R.id.tv_income)).setText("1.5元");
		((TextView) v.findViewById(R.id.tv_percent)).setText("20.0%");
		shot(v, "today_income", 480, 800);

		v = inflate(R.layout.activity_income_detail);
		head = v.findViewById(R.id.head_income_detail);
		need(head, R.id.return_arrow, ImageView.class); need(head, R.id.title, TextView.class);
		for (int id : new int[] {R.id.rl_history_remain, R.id.rl_history_income}) {
			need(v, id, RelativeLayout.class);
			need(v.findViewById(id), R.id.iv_icon, ImageView.class);
		}
		need(v, R.id.lv_income_detail, ListView.class); need(v, R.id.ll_income_detail, LinearLayout.class); need(v, R.id.btn_retry, Button.class);
		v = inflate(R.layout.reuse_item_2);
		need(v, R.id.iv_icon, ImageView.class); need(v, R.id.tv_name, TextView.class); need(v, R.id.tv_right, TextView.class);

		v = inflate(R.layout.activity_invitation);
		need(v, R.id.gv_share, GridView.class); need(v, R.id.iv_QR, ImageView.class);
		need(v.findViewById(R.id.head_invitation), R.id.return_arrow, ImageView.class);
		need(v.findViewById(R.id.head_invitation), R.id.title, TextView.class);
		need(v, R.id.tv_invite_code, TextView.class); need(v, R.id.tv_income, TextView.class); need(v, R.id.tv_most, TextView.class);
		assertEquals("每成功邀请一位好友注册，你可获得（1.0元）奖励", String.format(act.getString(R.string.invite_income_money), 1.0));
		inflate(R.layout.activity_invitation_without_login);
		v = inflate(R.layout.gridview_item_share);
		need(v, R.id.rl_share, RelativeLayout.class); need(v, R.id.iv_icon, ImageView.class); need(v, R.id.tv_app_name, TextView.class);

		v = inflate(R.layout.activity_act_detail);
		need(v.findViewById(R.id.head_act), R.id.return_arrow, ImageView.class);
		need(v, R.id.wv_act, android.webkit.WebView.class);

		v = inflate(R.layout.fragment_app);
		need(v, R.id.pager_app, android.support.v4.view.ViewPager.class);
		need(v, R.id.pager_indicator_app, com.fenvanor.redpacket.widget.BoyaaTabIndicator.class);
		int[][] kids = {{R.layout.fragment_aution_child, R.id.lv_aution, R.id.lv_empty, R.id.ll_loading, R.id.ll_network_unavailable},
				{R.layout.fragment_q_coin, R.id.lv_q_aution, R.id.lv_q_empty, R.id.ll_q_loading, R.id.ll_q_network_unavailable},
				{R.layout.fragment_game_coin, R.id.lv_game_aution, R.id.lv_game_empty, R.id.ll_game_loading, R.id.ll_game_network_unavailable}};
		for (int[] k : kids) {
			v = inflate(k[0]);
			need(v, k[1], ListView.class); need(v, k[2], View.class); need(v, k[3], View.class); need(v, k[4], View.class);
			need(v.findViewById(k[4]), R.id.btn_retry, Button.class);
		}
		v = inflate(R.layout.aution_list_item);
		need(v, R.id.rl_aution, LinearLayout.class); need(v, R.id.iv_aution_icon, ImageView.class);
		need(v, R.id.tv_aution_name, TextView.class); need(v, R.id.tv_total_exchange, TextView.class); need(v, R.id.tv_aution_price, TextView.class);
		((TextView) v.findViewById(R.id.tv_aution_name)).setText("10元话费");
		((TextView) v.findViewById(R.id.tv_total_exchange)).setText(android.text.Html.fromHtml(act.getString(R.string.have_exchanged, 120)));
		((TextView) v.findViewById(R.id.tv_aution_price)).setText(act.getString(R.string.red_item, 10.0));
		((TextView) v.findViewById(R.id.tv_aution_price)).setCompoundDrawablesWithIntrinsicBounds(null, null, act.getResources().getDrawable(R.drawable.exchange), null);
		shot(v, "aution_item", 480, 0);

		v = inflate(R.layout.exchange_dialog);
		need(v, R.id.tv_exchange_dialog_title, TextView.class);
		need(v, R.id.ed_dialog_exchange_phone, com.fenvanor.redpacket.widget.ClearEditText.class);
		need(v, R.id.ed_dialog_exchange_password, com.fenvanor.redpacket.widget.ClearEditText.class);
		need(v, R.id.tv_error_exchange, TextView.class); need(v, R.id.tv_forget_pwd, TextView.class);
		need(v, R.id.tv_download_game, TextView.class); need(v, R.id.btn_confim_exchange, Button.class);
		((TextView) v.findViewById(R.id.tv_exchange_dialog_title)).setText("10元话费");
		((TextView) v.findViewById(R.id.tv_error_exchange)).setText(R.string.mobile_format_err);
		shot(v, "exchange_dialog", 600, 0);
		v = inflate(R.layout.exchange_success_dialog);
		need(v, R.id.tv_exchange_phone, TextView.class); need(v, R.id.tv_exchange_balance, TextView.class);
		inflate(R.layout.exchange_faile_dialog);
		v = inflate(R.layout.activity_exchange_history);
		need(v, R.id.title, TextView.class); need(v, R.id.return_arrow, ImageView.class);
		need(v, R.id.lv_exchange_history, ListView.class); need(v, R.id.lv_exchange_empty, View.class); need(v, R.id.btn_retry, Button.class);
		v = inflate(R.layout.exchange_history_item);
		for (int id : new int[] {R.id.tv_exchange_title, R.id.tv_exchange_state, R.id.tv_exchange_type, R.id.tv_exchange_phone, R.id.tv_exchange_time}) need(v, id, TextView.class);
		v = inflate(R.layout.load_more_footer);
		need(v, R.id.load_more_progressBar, View.class); need(v, R.id.load_more_view, TextView.class);
	}
}
