/*
 * Shows the logged-in user's bound bank cards and lets them open a card or add a new one. Each
 * time the screen resumes, getWithDraw posts a signed request with the account id and access
 * token. On success it rebuilds the shared bankList, one Bank per returned UserAccount, with a
 * masked label, and then refreshes the adapter. Tapping a row opens the withdrawal screen for that
 * Bank. The add entry and the action-bar item both open the bind-card screen.
 */
package com.syterio.cityexpress.ui.ac;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.syterio.cityexpress.R;
import com.syterio.cityexpress.adapter.BankAdapter;
import com.syterio.cityexpress.app.UserManager;
import com.syterio.cityexpress.bean.Bank;
import com.syterio.cityexpress.bean.Result;
import com.syterio.cityexpress.bean.UserAccount;
import com.syterio.cityexpress.ui.BaseActivity;
import com.syterio.cityexpress.ui.UIHelper;
import com.syterio.cityexpress.utils.ActionBarUtil;
import com.syterio.cityexpress.utils.HttpUtil;
import com.syterio.cityexpress.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * @Description: 我的银行卡界面
 */
public class AC_MyBankCard extends BaseActivity implements View.OnClickListener
{
	private ListView listViewBank;

	private BankAdapter bankAdapter;

	/**
	 * Handed to the adapter once in initView. getWithDraw clears and refills this same instance,
	 * so the adapter only shows changes after notifyDataSetChanged.
	 */
	private List<Bank> bankList;

	/**
	 * Add-card entry. getWithDraw shows it by default and hides it once at least one card comes
	 * back.
	 */
	private View addBank;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_my_bankcard);

		ActionBarUtil.init(mContext, R.mipmap.arrow_back, "我的银行卡", false);
		initView();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Reloading on every resume rather than only in onCreate lets the list pick up a card
		// bound on the screen that this one opens.
		getWithDraw();
	}

	private void initView()
	{
		addBank = findViewById(R.id.id_addBank);
		addBank.setOnClickListener(this);
		listViewBank = (ListView) findViewById(R.id.ListViewBank);
		bankList = new ArrayList<Bank>();
		bankAdapter = new BankAdapter(mContext);
		bankAdapter.setData(bankList);
		bankAdapter.notifyDataSetChanged();
		listViewBank.setAdapter(bankAdapter);
		listViewBank.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The position indexes bankList directly, because the adapter was given that list
				// and holds one row per Bank.
				UIHelper.showWithdrawalCard(mContext, bankList.get(position));
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.menu_main, menu);
		ActionBarUtil.initMenuItem(menu, R.id.item1, mContext, R.mipmap.back_arrow, false);
		return true;
	}

	/** 获取银行卡 **/
	private void getWithDraw()
	{
		// A logged-out user is sent to the login screen and no request is made.
		if (!UserManager.isLogin())
		{
			UIHelper.showLogin(this);
		}
		else
		{
			// A TreeMap keeps the keys in sorted order (accessToken before accountId) when they
			// reach the signing helper.
			Map<String, String> map = new TreeMap<String, String>();
			map.put("accountId", UserManager.getUserInfo().getAccount().getId());
			map.put("accessToken", UserManager.getUserInfo().getToken());
			RequestParams requestParams = HttpUtil.getRequestParamsSign(map);

			String url = "http://api.example:6161/Arrive/userAccountController/getUserAccount";
			HttpUtil.post(url, requestParams, new RequestCallBack<String>()
			{
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo)
				{
					Result<UserAccount> result = Result.parsResultList(responseInfo.result, new TypeToken<ArrayList<UserAccount>>()
					{
					}.getType());
					// State 0 means success. Any other state only shows the server's description
					// and leaves the current list untouched.
					if (result.state == 0)
					{
						List<UserAccount> list = result.list;
						// Clearing first and showing the add entry means a null or empty list ends
						// as an empty list with only the add entry visible.
						bankList.clear();
						addBank.setVisibility(View.VISIBLE);
						bankAdapter.notifyDataSetChanged();
						if (list != null && list.size() > 0)
						{
							addBank.setVisibility(View.GONE);
							bankList.clear();
							for (int i = 0; i < list.size(); i++)
							{
								UserAccount account = list.get(i);
								Bank bank = new Bank();
								// Every card gets the same icon resource, whatever its bank.
								bank.setBankImg(R.mipmap.alipay);
								bank.setBankName(account.getBankName());
								bank.setBankOfDeposit(account.getBankOfDeposit());
								bank.setName(account.getUsername());
								bank.setNumber(account.getCardNumber());
								String cardNumber = account.getCardNumber();
								// Expects a non-empty username. The first character is kept and
								// each further character becomes an asterisk, so "Wang" becomes
								// "W***".
								String str1 = account.getUsername().substring(0, 1);
								for (int j = 1; j < account.getUsername().length(); j++)
								{
									str1 += "*";
								}
								// Expects a card number of at least four characters. A number
								// ending in 1234 for user "Wang" gets the label prefix, then 1234,
								// a space, and W***.
								bank.setBankType("尾号"+cardNumber.substring(cardNumber.length()-4,cardNumber.length())+" "+str1);
								bankList.add(bank);

							}
							bankAdapter.notifyDataSetChanged();
						}
					}
					else
					{
						ToastUtils.showMessage(mContext, result.description);
					}
				}

				@Override
				public void onFailure(HttpException error, String msg)
				{
					ToastUtils.showMessage(mContext, msg);
				}

				@Override
				public void onFinish()
				{
				}
			});
		}
	}

	/**
	 * Overrides BaseActivity's action-bar item hook and opens the same bind-card screen as the add
	 * entry.
	 */
	@Override
	public void ItemOnClick(View v)
	{
		UIHelper.showBindbankCard(mContext);
	}

	public void showBindBankCard()
	{
		UIHelper.showBindbankCard(mContext);
	}

	@Override
	public void onClick(View v)
	{
		showBindBankCard();
	}
}
