package com.dordeza.h8scratch;

import static org.robolectric.Shadows.shadowOf;
import android.app.*;
import android.content.*;
import android.view.*;
import android.widget.*;
import com.dordeza.R;
import com.dordeza.recharge.*;
import com.dordeza.service.BakContactActivity;
import com.dordeza.settings.Resource;
import com.dordeza.standin.DeviceContacts;
import com.dordeza.testing.AppTestBase;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.*;

public class H8ScratchTest extends AppTestBase {
	static void print(String t, View v) { System.out.println("== " + t); p(v); }
	static void p(View view) {
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView) System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		if (view instanceof Spinner) System.out.println("  Spinner: " + ((Spinner) view).getSelectedItem());
		if (view instanceof ImageView) System.out.println("  ImageView: " + ((ImageView) view).getDrawable());
		if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) p(((ViewGroup) view).getChildAt(i));
	}
	void dlg(String t) { AlertDialog d = ShadowAlertDialog.getLatestAlertDialog(); System.out.println("== dialog " + t + ": " + shadowOf(d).getTitle() + " / " + shadowOf(d).getMessage() + " showing=" + d.isShowing()); }
	void waitDlg(AlertDialog before) { waitFor(() -> { AlertDialog d = ShadowAlertDialog.getLatestAlertDialog(); return d != before && !(d instanceof ProgressDialog) && d.isShowing(); }); }

	@Test public void show() throws Exception {
		Resource.sdPath = "/tmp/h8sd.vcf"; Resource.datePath = "/tmp/h8data.vcf";
		String uid = server.createAccount("13900000009", "654321"); saveAccount(uid, "654321");
		RechargeMain m = Robolectric.buildActivity(RechargeMain.class).setup().get();
		print("RechargeMain", m.getWindow().getDecorView());
		m.findViewById(R.id.charge_mobile).performClick();
		RechargeAll a = Robolectric.buildActivity(RechargeAll.class, shadowOf(m).getNextStartedActivity()).setup().get(); idle();
		print("RechargeAll mobile", a.getWindow().getDecorView());
		EditText c = (EditText) a.findViewById(R.id.InputSerialField);
		for (char ch : "12345678901234567".toCharArray()) c.append("" + ch);
		EditText pw = (EditText) a.findViewById(R.id.InputPwdField);
		for (char ch : "123456789012345678".toCharArray()) pw.append("" + ch);
		a.findViewById(R.id.DoChargeButton).performClick(); waitDlg(null); dlg("unpaid");
		print("after unpaid", a.getWindow().getDecorView());
		server.setBillingAccepts(true);
		AlertDialog b = ShadowAlertDialog.getLatestAlertDialog();
		c.setText("12345678901234567"); pw.setText("123456789012345678");
		a.findViewById(R.id.DoChargeButton).performClick(); waitDlg(b); dlg("accepted");
		System.out.println("order_list=" + Resource.order_list);
		m.findViewById(R.id.charge_alipay).performClick();
		RechargeAll al = Robolectric.buildActivity(RechargeAll.class, shadowOf(m).getNextStartedActivity()).setup().get(); idle();
		print("Alipay", al.getWindow().getDecorView());

		DeviceContacts.add("张三", "13911112222"); DeviceContacts.add("李四", "13933334444");
		BakContactActivity bk = Robolectric.buildActivity(BakContactActivity.class).setup().get();
		print("Bak before", bk.getWindow().getDecorView());
		bk.findViewById(R.id.backup_layout).performClick(); idle(); dlg("ask");
		b = ShadowAlertDialog.getLatestAlertDialog();
		b.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); idle();
		Dialog bar = ShadowDialog.getLatestDialog(); System.out.println("bar: " + bar.getClass().getName() + " showing=" + bar.isShowing());
		waitDlg(b); dlg("backup result");
		print("Bak after", bk.getWindow().getDecorView());
		bk.findViewById(R.id.rew_backup_layout).performClick(); idle(); dlg("ask renew");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> shadowOf(bk).peekNextStartedActivity() != null); idle();
		System.out.println("started: " + shadowOf(bk).getNextStartedActivity());
		print("Bak after renew", bk.getWindow().getDecorView());
	}
}
