/*
 * Builds a focusable popup that drops down under an anchor. It lists one inflated row per
 * RoleInfo, showing the nickname and an icon, followed by fixed add and visitor entries. Every
 * entry goes through choose, which dismisses the popup first and then calls the RoleCheckImp if
 * one is set. A role row passes its role, the add entry passes null, and the visitor entry calls
 * visitorRoleResult.
 */
package com.solbevio.view.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solbevio.code.business.ImageBusiness;
import com.solbevio.mode.RoleInfo;
import com.solbevio.view.R;

import java.util.List;

/**
 * Drop-down list of the account's roles, then an add entry and a visitor entry. A role gives
 * checkRoleResult(role), the add entry checkRoleResult(null), the visitor entry visitorRoleResult.
 */
public class RoleListPop extends PopupWindow {

    public interface RoleCheckImp {
        void checkRoleResult(RoleInfo tempRole);

        void visitorRoleResult();
    }

    private RoleCheckImp roleCheckImp;

    public RoleListPop(Context context, List<RoleInfo> roles) {
        // The true argument makes the popup focusable, so it takes touches and back presses while
        // shown.
        super(LayoutInflater.from(context).inflate(R.layout.view_role_pop, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        View v = getContentView();
        setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.view_dialog_bg)));
        LinearLayout roleList = (LinearLayout) v.findViewById(R.id.roleList);
        ImageBusiness images = new ImageBusiness(context);
        // A null list still shows the add and visitor entries.
        if (roles != null) {
            for (final RoleInfo role : roles) {
                View item = LayoutInflater.from(context).inflate(R.layout.view_role_item, roleList, false);
                ((TextView) item.findViewById(R.id.roleName)).setText(role.getNickname());
                // The row's icon gets the role's image path, with R.mipmap.default_head_image
                // passed as the fallback resource.
                images.setIcon((ImageView) item.findViewById(R.id.roleIcon), role.getIcon_image_path(), R.mipmap.default_head_image);
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        choose(role, false);
                    }
                });
                roleList.addView(item);
            }
        }
        v.findViewById(R.id.addText).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                choose(null, false);
            }
        });
        v.findViewById(R.id.visitorText).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                choose(null, true);
            }
        });
    }

    private void choose(RoleInfo role, boolean visitor) {
        dismiss();
        // The popup is dismissed even when no listener is set, so any entry closes it.
        if (roleCheckImp == null) {
            return;
        }
        if (visitor) {
            roleCheckImp.visitorRoleResult();
        } else {
            roleCheckImp.checkRoleResult(role);
        }
    }

    public void setRoleCheckImp(RoleCheckImp roleCheckImp) {
        this.roleCheckImp = roleCheckImp;
    }

    public void showPop(View anchor) {
        showAsDropDown(anchor);
    }
}
