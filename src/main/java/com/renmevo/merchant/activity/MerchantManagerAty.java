/*
 * Serves as the merchant's management hub, where each button or row opens another screen. Buttons
 * get their own anonymous listeners in initView. The RelativeLayout rows are passed to setOnclick
 * and routed by view id through onClick. The title bar's left and right icons are hidden, and no
 * request is ever sent, so handleMsg has nothing to process.
 */
package com.renmevo.merchant.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.renmevo.merchant.R;

/**
 * 商家管理
 */
public class MerchantManagerAty extends BaseAty {
    private RelativeLayout mRelManagerWaiter;
    private RelativeLayout mRelCheckYuyue;
    private RelativeLayout mRelCheckTable;
    private RelativeLayout mRelCheckAllOrder;
    private RelativeLayout mRelManagerDishes;
    private RelativeLayout mRelManagerMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.aty_merchant_manager);
        initView();
        setTitleText(R.string.merchant_manager);
    }

    private void initView() {

        setTitleText(R.string.merchant_manager);

        // Opens MerchantShow2Aty and finishes this activity, so going back from there skips this
        // hub. The other buttons leave the hub in the back stack.
        Button test = (Button) findViewById(R.id.merchant_manager_test);
        test.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), MerchantShow2Aty.class));
                finish();
            }
        });


        Button manage_report = (Button) findViewById(R.id.manage_report);
        manage_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), ManageReportAty.class));
            }
        });


        Button addwithdraw = (Button) findViewById(R.id.addwithdraw);
        addwithdraw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), AddWithdrawAty.class));
            }
        });

        Button card = (Button) findViewById(R.id.card);
        card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), ManageBankCardAty.class));
            }
        });


        Button view = (Button) findViewById(R.id.view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), ViewAty.class));
            }
        });


        Button statistics = (Button) findViewById(R.id.statistics);
        statistics.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), StatisticsAty.class));
            }
        });

        Button withdraw_card = (Button) findViewById(R.id.withdraw_card);
        withdraw_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), ManageWithdrawCardAty.class));
            }
        });

        mRelCheckAllOrder = (RelativeLayout) findViewById(R.id.mm_check_all_order);
        mRelCheckTable = (RelativeLayout) findViewById(R.id.mm_check_table);
        mRelCheckYuyue = (RelativeLayout) findViewById(R.id.mm_check_yuyue);
        mRelEditMerchantInfo = (RelativeLayout) findViewById(R.id.mm_edit_merchant_info);
        mRelManagerDishes = (RelativeLayout) findViewById(R.id.mm_manager_dishes);
        mRelManagerMenu = (RelativeLayout) findViewById(R.id.mm_manager_menu);
        mRelManagerWaiter = (RelativeLayout) findViewById(R.id.mm_manager_waiter);

        mRelManageSmartMeal = (RelativeLayout) findViewById(R.id.mm_manage_smart_meal);
        mRelManageServiceItems = (RelativeLayout) findViewById(R.id.mm_manage_service_items);

        // Every id that onClick switches on belongs to one of these nine rows. A new row needs
        // both an entry here and a matching case there.
        setOnclick(mRelCheckAllOrder, mRelCheckTable, mRelCheckYuyue, mRelEditMerchantInfo,
                mRelManagerDishes, mRelManagerMenu, mRelManagerWaiter,mRelManageSmartMeal,mRelManageServiceItems);


        // Both title icons are hidden, and onClick has no case for them.
        mIvTitleLeft.setVisibility(View.GONE);
        mIvTitleRight.setVisibility(View.GONE);

    }

    /**
     * These are declared after initView but are assigned there together with the other rows.
     */
    private RelativeLayout mRelEditMerchantInfo;
    private RelativeLayout mRelManageSmartMeal;
    private RelativeLayout mRelManageServiceItems;

    @Override
    public void onClick(View v) {
        // One Intent is built per click and given its target class in the matching case. An
        // unmatched id creates it and starts nothing.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.mm_manager_waiter:
                intent.setClass(this, ManageWaiterAty.class);
                startActivity(intent);
                break;

            case R.id.mm_check_yuyue:
                intent.setClass(this, ReservationAty.class);
                startActivity(intent);
                break;

            case R.id.mm_check_all_order:
                intent.setClass(this, OrderAty.class);
                startActivity(intent);
                break;

            case R.id.mm_manager_dishes:
                intent.setClass(this, ManageFood2Aty.class);
                startActivity(intent);
                break;

            case R.id.mm_check_table:
                intent.setClass(this, ManageTableAty.class);
                startActivity(intent);
                break;
            case R.id.mm_manager_menu:
                intent.setClass(this, ManageFoodCateAty.class);
                startActivity(intent);
                break;

            case R.id.mm_edit_merchant_info:
                // This case builds its own Intent from the application context instead of reusing
                // the one prepared above.
                startActivity(new Intent(getApplicationContext(), EditMerchantInfoAty.class));
                break;

            case R.id.mm_manage_smart_meal:
                intent.setClass(this, ManageSmartMealAty.class);
                startActivity(intent);
                break;
            case R.id.mm_manage_service_items:
                intent.setClass(this, ManageServiceItemsAty.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void handleMsg(Message msg) {

    }
}
