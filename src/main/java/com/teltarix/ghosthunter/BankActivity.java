/*
 * Lets a member convert game currency in two ways: trading GC for SC through a trade panel with a
 * seek bar, or redeeming a pay card code and password for GC. A single touch listener acts on
 * ACTION_UP according to the view id. The confirm buttons start a TradeThread on a new thread,
 * which calls the Bank API and stores the reply in the shared field xdr. It then sends a Bundle to
 * the handler, which on the main thread updates MemberInfo and the labels, or shows an error
 * toast. The trade and pay card panels find their views the first time they are shown.
 */
package com.teltarix.ghosthunter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import teltarix.api.data.APIHelper;
import teltarix.api.data.XDataRow;
import teltarix.comm.StringHelper;
import teltarix.game.member.MemberInfo;
import teltarix.tss.database.DBHelper;
import teltarix.viewHelper.ButtonAnimation;

/**
 * 银行系统的控制类
 */
public class BankActivity extends Activity {
    // 描述部分
    private FrameLayout lyTrade = null;
    /**
     * The two overlay panels and the widgets inside them stay null until showTrade or showPayCode
     * first binds them.
     */
    private FrameLayout lyPayCode = null;
    private TextView tvTitle, tvMin, tvMax, tvNum, tvAmount;
    private TextView tvEGPrice, tvESPrice, tvMyInfo, tvEGInfo, tvESInfo;
    private SeekBar seekBar1;
    private EditText etPayCode1, etPayCode2, etPayCode3, etPayCode4, etPayCodePassword;
    private ImageButton ibAdd, ibDecrease, ibReturn, ibPayCodeReturn;
    private Button btReturn, btExchangeGC, btExchangeSC, btOK, btPayCodeOK, btPayCodeReset;

    /**
     * Cost of the current trade as set by amount(): num GC for dbid 18, or num * gc2scPrice SC for
     * dbid 19.
     */
    private long amount;
    /**
     * Last API reply. TradeThread writes it on a background thread, and the handler reads it only
     * after that thread's message arrives.
     */
    private XDataRow xdr;
    private TradeThread tradeThread;
    private CustomProgressWaittingDialog progressDialog;
    /**
     * Goods dbid passed to showTrade, either 18 or 19. It picks the units shown in tvNum and
     * tvAmount and is sent to the server as dbid.
     */
    private int currency; // 交易类型
    /**
     * num is a count of GC in both directions: GC paid for 18, GC received for 19. min is 1 and
     * max is also the seek bar maximum.
     */
    private int min, max, num; // 最小，最大，当前数量
    private DBHelper dbh;
    private Context context;
    private Toast toast;

    /**
     * SC per GC, read in initData and used in both directions. For example, with a price of 100, 5
     * GC is worth 500 SC.
     */
    private int gc2scPrice;// GC与SC的兑换比率

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle data = msg.getData();
            int status = data.getInt("status");
            String name = data.getString("name");
            String dbId = data.getString("dbId");

            switch (status) {
            case 1:
                switch (name) {
                case "exchange":
                    // The reply's nowGC and nowSC replace the locally held balances instead of
                    // adjusting them.
                    MemberInfo.setGC(Long.parseLong(xdr.getColumn("nowGC")));
                    MemberInfo.setSC(Long.parseLong(xdr.getColumn("nowSC")));
                    // dbId 18 turns GC into SC and 19 turns SC into GC; the toast quotes tvNum,
                    // the amount received.
                    switch (dbId) {
                    case "18":
                        Toast.makeText(context, "获得了" + tvNum.getText() + getString(R.string.comm_sc), Toast.LENGTH_LONG).show();
                        break;
                    case "19":
                        Toast.makeText(context, "获得了" + tvNum.getText() + getString(R.string.comm_gc), Toast.LENGTH_LONG).show();
                        break;
                    }

                    // Rebuilds the balance line from the new MemberInfo values, then initInfo
                    // recomputes the convertible hint before the trade panel is hidden.
                    tvMyInfo.setText(getString(R.string.message_myinfomation_gc) + MemberInfo.getGC() + "," + getString(R.string.message_myinfomation_sc)
                            + MemberInfo.getSC());
                    initInfo();
                    lyTrade.setVisibility(View.GONE);
                    break;
                case "paycode":
                    // The pay card reply carries the new GC balance, the card value and the GC
                    // gained. Only the GC balance is written back.
                    long nowGC = Long.parseLong(xdr.getColumn("nowGC"));
                    String amount = xdr.getColumn("amount");
                    String gc = xdr.getColumn("gc");
                    MemberInfo.setGC(nowGC);
                    lyPayCode.setVisibility(View.GONE);
                    tvMyInfo.setText(getString(R.string.message_myinfomation_gc) + MemberInfo.getGC() + "," + getString(R.string.message_myinfomation_sc)
                            + MemberInfo.getSC());
                    initInfo();
                    Toast.makeText(context, "用支付卡上的" + amount + "元获得了" + gc + getString(R.string.comm_gc), Toast.LENGTH_LONG).show();
                    break;
                }
                progressDialog.cancel();
                break;
            // Each server error code is shown as a centered short toast.
            case -20:
                toast = Toast.makeText(context, getString(R.string.error_20), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                break;
            case -102:
                toast = Toast.makeText(context, getString(R.string.error_102), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                break;
            case -240:
                toast = Toast.makeText(context, getString(R.string.error_240), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                break;
            case -241:
                toast = Toast.makeText(context, getString(R.string.error_241), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                break;
            case -243:
                toast = Toast.makeText(context, getString(R.string.error_243), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                break;
            // Covers status 0, which TradeThread reports when no numeric code could be read, and
            // any code not listed above.
            default:
                toast = Toast.makeText(context, getString(R.string.error_operation_lost), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                break;
            }
            // Runs after every status, so the error branches also dismiss the waiting dialog.
            if (progressDialog != null)
                progressDialog.cancel();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initView must run before initData and initInfo because both write to the TextViews it
        // finds. initData must run before initInfo, which uses gc2scPrice.
        setContentView(R.layout.activity_bank);
        context = this;
        initView();
        initData();
        initInfo();
    }

    private void initView() {
        tvMyInfo = (TextView) findViewById(R.id.tvMyInfo);
        tvEGPrice = (TextView) findViewById(R.id.tvEGPrice);
        tvESPrice = (TextView) findViewById(R.id.tvESPrice);
        tvEGInfo = (TextView) findViewById(R.id.tvEGInfo);
        tvESInfo = (TextView) findViewById(R.id.tvESInfo);
        btReturn = (Button) findViewById(R.id.btReturn);
        btExchangeGC = (Button) findViewById(R.id.btExchangeGC);
        btExchangeSC = (Button) findViewById(R.id.btExchangeSC);

        // Each button gets its own listener instance, and the listener decides what to do from the
        // view id.
        btReturn.setOnTouchListener(new MidButtonTouchListener());
        btExchangeGC.setOnTouchListener(new MidButtonTouchListener());
        btExchangeSC.setOnTouchListener(new MidButtonTouchListener());
    }

    private void initData() {
        // The DBHelper is created once and reused by later initData calls.
        if (dbh == null)
            dbh = new DBHelper(context);
        // The price of goods row 19 serves as the GC to SC rate for both trade directions.
        gc2scPrice = dbh.getInt("select price from goods where dbid=19");

        tvEGPrice.setText(getString(R.string.message_can_exchange_gc_a));
        // Builds the rate line as "1", then the GC title, the exchange text, the price and the SC
        // title.
        String priceText = "1" + getString(R.string.title_myinfomation_gc) + getString(R.string.message_can_exchange) + gc2scPrice
                + getString(R.string.title_myinfomation_sc);
        tvESPrice.setText(priceText);
        tvMyInfo.setText(getString(R.string.message_myinfomation_gc) + MemberInfo.getGC() + "," + getString(R.string.message_myinfomation_sc)
                + MemberInfo.getSC());
    }

    private void initInfo() {
        tvEGInfo.setText(getString(R.string.message_can_exchange_gc_b));
        // Above 10 GC the hint shows only a lower bound of price * 10. For example, with a price
        // of 100, 7 GC shows 700, while 50 GC shows ">1000".
        if (MemberInfo.getGC() > 10L)
            tvESInfo.setText(getString(R.string.message_can_exchange) + ">" + gc2scPrice * 10 + getString(R.string.title_myinfomation_sc));
        else
            tvESInfo.setText(getString(R.string.message_can_exchange) + MemberInfo.getGC() * gc2scPrice + getString(R.string.title_myinfomation_sc));
    }

    /**
     * 显示交易界面
     * 
     * @param c
     */
    private void showTrade(int c) {
        // The views are found and their listeners attached only on the first call, so repeat calls
        // do not stack listeners.
        if (lyTrade == null) {
            lyTrade = (FrameLayout) findViewById(R.id.lyTrade);
            tvTitle = (TextView) findViewById(R.id.tvTitle);
            tvMin = (TextView) findViewById(R.id.tvMin);
            tvMax = (TextView) findViewById(R.id.tvMax);
            tvNum = (TextView) findViewById(R.id.tvNum);
            tvAmount = (TextView) findViewById(R.id.tvAmount);
            seekBar1 = (SeekBar) findViewById(R.id.seekBar1);
            ibAdd = (ImageButton) findViewById(R.id.ibAdd);
            ibDecrease = (ImageButton) findViewById(R.id.ibDecrease);
            ibReturn = (ImageButton) findViewById(R.id.ibReturn);
            btOK = (Button) findViewById(R.id.btOK);
            seekBar1.setOnSeekBarChangeListener(new SeekBarChangeListener());
            ibAdd.setOnTouchListener(new MidButtonTouchListener());
            ibDecrease.setOnTouchListener(new MidButtonTouchListener());
            ibReturn.setOnTouchListener(new MidButtonTouchListener());
            btOK.setOnTouchListener(new MidButtonTouchListener());
        }

        lyTrade.setVisibility(View.VISIBLE);

        // Stored so that amount(), dataAdd, dataDecrease and the OK button know which direction is
        // active.
        currency = c;
        switch (c) {
        case 18:
            tvTitle.setText(getString(R.string.title_exchange_sc));
            min = 1;
            // GC paid is capped at 1000, and tvMax shows its SC value. For example, 2500 GC at a
            // price of 100 gives max 1000 and tvMax 100000.
            max = (int) MemberInfo.getGC();
            if (max > 1000)
                max = 1000;
            tvMax.setText(max * gc2scPrice + "");
            num = min;
            break;
        case 19:
            tvTitle.setText(getString(R.string.title_exchange_gc));
            min = 1;
            // The cast applies to the SC balance before the division, which is then integer
            // division. For example, 950 SC at a price of 100 gives a max of 9 GC.
            max = (int) MemberInfo.getSC() / gc2scPrice;
            tvMax.setText(max + "");
            num = min;
            break;
        }
        tvMin.setText(min + "");
        // For 18, tvNum shows the SC to be received; for 19 it shows the GC count.
        tvNum.setText((currency == 18 ? num * gc2scPrice : num) + "");
        amount();
        // setMax comes before setProgress so the progress is not clamped to the previous maximum.
        // Changing the progress can call SeekBarChangeListener and then dataChange.
        seekBar1.setMax(max);
        seekBar1.setProgress(num);
    }

    /**
     * 直接用支付卡兑换金币
     */
    private void showPayCode() {
        // Binds views and attaches the focus-advancing watchers on the first showing only.
        if (lyPayCode == null) {
            lyPayCode = (FrameLayout) findViewById(R.id.lyPayCode);
            etPayCode1 = (EditText) findViewById(R.id.etPayCode1);
            etPayCode2 = (EditText) findViewById(R.id.etPayCode2);
            etPayCode3 = (EditText) findViewById(R.id.etPayCode3);
            etPayCode4 = (EditText) findViewById(R.id.etPayCode4);
            etPayCodePassword = (EditText) findViewById(R.id.etPayCodePassword);
            ibPayCodeReturn = (ImageButton) findViewById(R.id.ibPayCodeReturn);
            btPayCodeOK = (Button) findViewById(R.id.btPayCodeOK);
            btPayCodeReset = (Button) findViewById(R.id.btPayCodeReset);

            ibPayCodeReturn.setOnTouchListener(new MidButtonTouchListener());
            btPayCodeOK.setOnTouchListener(new MidButtonTouchListener());
            btPayCodeReset.setOnTouchListener(new MidButtonTouchListener());
            etPayCode1.setFocusable(true);
            etPayCode1.setFocusableInTouchMode(true);
            etPayCode2.setFocusable(true);
            etPayCode2.setFocusableInTouchMode(true);
            etPayCode3.setFocusable(true);
            etPayCode3.setFocusableInTouchMode(true);
            etPayCode4.setFocusable(true);
            etPayCode4.setFocusableInTouchMode(true);
            etPayCodePassword.setFocusable(true);
            etPayCodePassword.setFocusableInTouchMode(true);

            // The number passed to each watcher tells it which field it watches and therefore
            // which field gets focus next.
            etPayCode1.addTextChangedListener(new textWatcher(1));
            etPayCode2.addTextChangedListener(new textWatcher(2));
            etPayCode3.addTextChangedListener(new textWatcher(3));
            etPayCode4.addTextChangedListener(new textWatcher(4));
        }

        lyPayCode.setVisibility(View.VISIBLE);

        // Fields are cleared on every showing. The resulting empty text is shorter than 4
        // characters, so the watchers do not move focus.
        etPayCode1.setText(""); // 初始化编号文本内容
        etPayCode2.setText("");
        etPayCode3.setText("");
        etPayCode4.setText("");
        etPayCodePassword.setText("");
        etPayCode1.requestFocus();
        etPayCode1.setFocusableInTouchMode(true);

    }

    /**
     * 根据交易类型计算并显示所需的数量
     */
    private void amount() {
        // For example, with num 3 and a price of 100, dbid 18 needs 3 GC, while dbid 19 needs 300
        // SC.
        switch (currency) {
        case 18:
            amount = num;
            tvAmount.setText(getString(R.string.comm_need) + amount + getString(R.string.message_myinfomation_gc));
            break;
        case 19:
            amount = num * gc2scPrice;
            tvAmount.setText(getString(R.string.comm_need) + amount + getString(R.string.message_myinfomation_sc));
            break;
        }
    }

    /**
     * 数量加界面显示，点击加按钮时触发 判断当前数量是否小于可加的最大值，如果小于，数量加1，界面显示该数字，赋值给NUM。
     */
    private void dataAdd() {
        // Keeps tvNum, the seek bar and the cost in step. setProgress calls back into dataChange
        // with the same num.
        if (num < max) {
            num++;
            if (currency == 18)
                tvNum.setText((num * gc2scPrice) + "");
            else
                tvNum.setText(num + "");
            seekBar1.setProgress(num);
            amount();
        }
    }

    /**
     * 数量减界面显示，点击减按钮时触发 判断当前数量是否大于最小值但大于1，如果成立，数量减1，界面显示该数字，赋值给NUM。
     */
    private void dataDecrease() {
        // num stays at or above both 1 and min, which showTrade sets to 1 in both directions.
        if (num > 1) {
            if (num > min) {
                num--;
                if (currency == 18)
                    tvNum.setText((num * gc2scPrice) + "");
                else
                    tvNum.setText(num + "");
                seekBar1.setProgress(num);
                amount();
            }
        }
    }

    /**
     * 根据画面的输入，显示交易页面
     * 
     * @param setNum
     */
    private void dataChange(int setNum) {
        // Applies a seek bar value only when max is above 1 and the value is within max. It does
        // not move the seek bar itself, since the seek bar is what calls it.
        if (max > 1) {
            if (setNum <= max) {
                num = setNum;
                if (currency == 18)
                    tvNum.setText((num * gc2scPrice) + "");
                else
                    tvNum.setText(num + "");
                amount();
            }
        }
    }

    /**
     * 检查是否有填写所有项目的内容
     * 
     * @return
     */
    @SuppressLint("ShowToast")
    public boolean checkPayCodeInput() {
        // Checks the four code fields in order and marks the first one shorter than 4 characters.
        // The password field is not checked here.
        boolean pass = false;
        if (etPayCode1.getText().toString().length() < 4) {
            etPayCode1.setError(getString(R.string.message_error_paycode_code));
            Toast.makeText(this, getString(R.string.message_error_paycode_code), Toast.LENGTH_SHORT);
        } else if (etPayCode2.getText().toString().length() < 4) {
            etPayCode2.setError(getString(R.string.message_error_paycode_code));
            Toast.makeText(this, getString(R.string.message_error_paycode_code), Toast.LENGTH_SHORT);
        } else if (etPayCode3.getText().toString().length() < 4) {
            etPayCode3.setError(getString(R.string.message_error_paycode_code));
            Toast.makeText(this, getString(R.string.message_error_paycode_code), Toast.LENGTH_SHORT);
        } else if (etPayCode4.getText().toString().length() < 4) {
            etPayCode4.setError(getString(R.string.message_error_paycode_code));
            Toast.makeText(this, getString(R.string.message_error_paycode_code), Toast.LENGTH_SHORT);
        } else {
            pass = true;
        }
        return pass;
    }

    // 普通按钮点击功能
    public class MidButtonTouchListener implements View.OnTouchListener {

        // 部分按钮分别按下和放开相当于2次操作
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // ACTION_DOWN plays the press animation and ACTION_UP performs the action. Other
            // actions are consumed without effect.
            int eventaction = event.getAction();
            // 按下时的动画
            if (eventaction == MotionEvent.ACTION_DOWN) {
                ButtonAnimation.midButtonOnTouchIn(v);
            }

            // 放开时的功能
            if (eventaction == MotionEvent.ACTION_UP) {
                ButtonAnimation.midButtonOnTouchOut(v);
                switch (v.getId()) {
                case R.id.btReturn:
                    finish();
                    break;
                case R.id.btExchangeGC:
                    showPayCode();
                    break;
                case R.id.btExchangeSC:
                    showTrade(18);
                    break;

                case R.id.ibReturn:
                    lyTrade.setVisibility(View.GONE);
                    break;
                case R.id.ibDecrease:
                    dataDecrease();
                    break;
                case R.id.ibAdd:
                    dataAdd();
                    break;
                // The request sends currency as dbid and the GC count num as num; tvNum shows the SC
                // for 18 (num * gc2scPrice) and the GC count for 19.
                case R.id.btOK:
                    // A new waiting dialog is created for each request before the thread starts;
                    // the handler cancels it.
                    progressDialog = CustomProgressWaittingDialog.createDialog(context);
                    progressDialog.show();
                    tradeThread = new TradeThread("exchange", currency + "", num + "");
                    new Thread(tradeThread).start();
                    break;

                case R.id.ibPayCodeReturn:
                    lyPayCode.setVisibility(View.GONE);
                    break;
                case R.id.btPayCodeReset:
                    etPayCode1.setText("");
                    etPayCode2.setText("");
                    etPayCode3.setText("");
                    etPayCode4.setText("");
                    etPayCodePassword.setText("");
                    break;
                case R.id.btPayCodeOK:
                    // 检查输入内容
                    if (checkPayCodeInput()) {
                        // Joins the four parts with hyphens, for example "AAAA-BBBB-CCCC-DDDD".
                        // The code travels in TradeThread's dbId slot and the password in its num
                        // slot.
                        String code = etPayCode1.getText().toString() + "-" + etPayCode2.getText().toString() + "-" + etPayCode3.getText().toString()
                                + "-" + etPayCode4.getText().toString();
                        progressDialog = CustomProgressWaittingDialog.createDialog(context);
                        progressDialog.show();
                        tradeThread = new TradeThread("paycode", code, etPayCodePassword.getText().toString());
                        new Thread(tradeThread).start();
                    }
                    break;
                }
            }
            return true; // 如果返回FALSE后面的ACTION_UP就无法收到了
        }
    }

    /**
     * The dbId and num slots hold different data depending on name: dbid and GC count for
     * "exchange", card code and password for "paycode".
     */
    class TradeThread implements Runnable {

        private String name;
        private String dbId;
        private String num;

        public TradeThread(String name, String dbId, String num) {
            super();
            this.name = name;
            this.dbId = dbId;
            this.num = num;
        }

        @Override
        public void run() {
            // Stays 0 if name matches neither case or the reply has no numeric code, which the
            // handler shows as the generic operation-lost error.
            int status = 0;
            try {
                switch (name) {
                case "exchange":
                    // The values are appended to the query string: exchange values are sent as
                    // they are, and the pay card values are URL-encoded.
                    xdr = APIHelper.getDataRow("Bank", "exchange", "&dbid=" + dbId + "&num=" + num);
                    status = Integer.parseInt(xdr.getStatus("code"));
                    break;
                case "paycode":
                    xdr = APIHelper.getDataRow("Bank", "paycode", "&paycode=" + StringHelper.urlEncoder(dbId) + "&paypassword=" + StringHelper.urlEncoder(num));
                    status = Integer.parseInt(xdr.getStatus("code"));
                    break;
                }
            } catch (NumberFormatException e) {
                // No reply, or a missing or non-numeric code: status stays 0.
            }

            // The Bundle echoes name and dbId so the handler can choose the success branch and the
            // toast text.
            Message msg = new Message();
            Bundle data = new Bundle();
            data.putInt("status", status);
            data.putString("name", name);
            data.putString("dbId", dbId);
            msg.setData(data);
            // xdr is assigned before this send, so the handler can read the reply on the main
            // thread.
            handler.sendMessage(msg);
        }
    }

    // 自动获取焦点功能
    private class textWatcher implements TextWatcher {
        private int code;

        public textWatcher(int c) {
            code = c;
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Once a code field holds 4 or more characters, focus moves to the next field, and
            // after the fourth field it moves to the password. Case 1 reads the Editable directly,
            // while the other cases re-read their field.
            switch (code) {
            case 1:
                // 等于设置的字符数时就会获取焦点，可能超过
                if (s.length() >= 4) {
                    etPayCode2.setFocusable(true);
                    etPayCode2.requestFocus();
                    etPayCode2.setFocusableInTouchMode(true);
                }
                break;
            case 2:
                if (etPayCode2.getText().toString().length() >= 4) {
                    etPayCode3.requestFocus();
                    etPayCode3.setFocusableInTouchMode(true);
                }
                break;
            case 3:
                if (etPayCode3.getText().toString().length() >= 4) {
                    etPayCode4.requestFocus();
                    etPayCode4.setFocusableInTouchMode(true);
                }
                break;
            case 4:
                // Finishing the last code part moves the cursor to the password field.
                if (etPayCode4.getText().toString().length() >= 4) {
                    etPayCodePassword.requestFocus();
                    etPayCodePassword.setFocusableInTouchMode(true);
                }
                break;
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }

    // 监控SEEKBAR的拖动，更新当前数量，进度不小于1
    public class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Nothing happens while max is 0. A progress of 0 is pushed back to 1, and that call
            // comes back through this listener as dataChange(1).
            if (max > 0) {
                if (progress >= 1) {
                    dataChange(progress);
                } else {
                    seekBar1.setProgress(1);
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }
}
