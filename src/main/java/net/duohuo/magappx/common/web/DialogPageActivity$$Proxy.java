/*
 * Fills the activity's url field from its launch intent, reading the "url" extra or, when that key
 * is absent, the key StrUtil.camel2Underline gives for "url", and stores an empty string when
 * neither yields text.
 */
package net.duohuo.magappx.common.web;

import android.content.Context;

import net.duohuo.core.IProxy;
import net.duohuo.core.util.StrUtil;

public class DialogPageActivity$$Proxy implements IProxy<DialogPageActivity>{
	
	@Override
	public void inject(Context context, final DialogPageActivity o) {
	if(o.getIntent().hasExtra("url")){
	o.url = o.getIntent().getStringExtra("url");
	}
	else {
	o.url = o.getIntent().getStringExtra(StrUtil.camel2Underline("url"));
	}
	if(o.url==null||o.url.length()==0){
	o.url="";
	}
	}
	
	@Override
	public void injectEvent(final DialogPageActivity o) {
	}
	
	@Override
	public void unInjectEvent(final DialogPageActivity o) {
	}
}
