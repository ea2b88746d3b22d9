/*
 * Buy button handler: it builds a new OrderInfo named after the session subject's title, or after
 * its name when the title is empty, and sets buy way 0. It stores the order on the pager and
 * starts UISelectPayMoney with it as the orderInfo extra. It does not finish the pager.
 */
package com.fenvatec.ksbao.ui;

import android.content.DialogInterface;
import android.content.Intent;

import com.fenvatec.ksbao.bean.OrderInfo;
import com.fenvatec.ksbao.util.StringUtils;

class TrialExitBuyListener implements DialogInterface.OnClickListener {
    final UITestPager pager;

    TrialExitBuyListener(UITestPager pager) {
        this.pager = pager;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String subjectName = pager.getContext().getSession().getSubject().getTitle();
        subjectName = StringUtils.isEmpty(subjectName) ? pager.getContext()
                .getSession().getSubject().getName() : subjectName;
        pager.orderInfo = new OrderInfo();
        pager.orderInfo.setName(subjectName);
        pager.orderInfo.setBuyWay(0);
        Intent intent = new Intent(pager,
                UISelectPayMoney.class);
        intent.putExtra("orderInfo", pager.orderInfo);
        pager.startActivity(intent);
    }
}
