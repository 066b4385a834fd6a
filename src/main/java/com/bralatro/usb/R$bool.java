/*
 * Holds IDs of boolean resources as static constants; 2131034114 has no field, so these IDs are
 * not consecutive.
 */
package com.bralatro.usb;

public final class R$bool {
		
		private R$bool() {
		}
		public static final int abc_action_bar_embed_tabs = 2131034112;
		public static final int abc_config_actionMenuItemAllCaps = 2131034113;
		public static final int mtrl_btn_textappearance_all_caps = 2131034115;
	}
