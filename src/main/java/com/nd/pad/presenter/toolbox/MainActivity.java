/*
 * Demo screen that builds a ToolBox inside the rl_parent container from a hard-coded JSON menu,
 * then drives it with changeState messages. Each message is a JSON object whose toolState maps
 * tool keys to booleans. Two delayed posts send fixed states after ten and fifteen seconds. Three
 * buttons either toggle visibility or send one of two alternating states. Every call runs on the
 * main thread, because the handlers are created in onCreate and so use the main looper.
 */
package com.nd.pad.presenter.toolbox;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

public class MainActivity extends Activity {
	
	/**
	 * Last visibility passed to the toolbox; starts false and is flipped on each tap of the button
	 * view.
	 */
	private boolean visable = false;
	/**
	 * Click counter shared by btn_enable and btn_disable, so a tap on one button shifts the parity
	 * the other sees. Example: from 0, btn_enable makes it 1 (odd) and sends all false, then
	 * btn_disable makes it 2 (even) and sends browser true.
	 */
	private int count = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Two top-level entries: sub_tools carries two child items in content, browser has none;
		// icon values are absolute file paths.
		String data =
				"{\n" +
				"    \"menu\": [\n" +
				"        {\n" +
				"            \"key\": \"sub_tools\",\n" +
				"             \"name\": \"常用工具\",\n" +
				"            \"type\": \"\",\n" +
				"            \"icon\": \"/sdcard/common_tool_icon.png\",\n" +
				"            \"content\": [\n" +
				"                {\n" +
				"                    \"key\": \"122123212\",\n" +
				"             \"name\": \"直角三角板\",\n" +
				"                    \"type\": \"1212\",\n" +
				"                    \"icon\": \"/sdcard/sb.png\",\n" +
				"                    \"content\": []\n" +
				"                },\n" +
				"                {\n" +
				"                    \"key\": \"12212003212\",\n" +
				"             \"name\": \"等腰直角三角板\",\n" +
				"                    \"groupId\": \"1212\",\n" +
				"                    \"icon\": \"/sdcard/sa.png\",\n" +
				"                    \"content\": []\n" +
				"                }\n" +
				"            ]\n" +
				"        },\n" +
				"        {\n" +
				"            \"key\": \"browser\",\n" +
				"             \"name\": \"浏览器\",\n" +
				"            \"type\": \"\",\n" +
				"            \"icon\": \"/sdcard/browser_icon.png\",\n" +
				"            \"content\": []\n" +
				"        }\n" +
				"    ]\n" +
				"}"
				;
		
		ViewGroup parent = (ViewGroup) findViewById(R.id.rl_parent);
		// Final so the delayed runnables and click listeners below can capture it.
		final ToolBox toolBox = new ToolBox();
		
		toolBox.create(parent, data);
		
		// The delay counts in milliseconds from this post, so this message arrives about 10 s
		// after onCreate and the next about 15 s after.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// Sets every listed key to false.
				toolBox.onReceive("changeState", 
						" {\n" +
						"                    \"toolState\":\n" +
						"                    {\n" +
						"                            \"browser\":false,\n" +
						"                            \"common_tools\":false,\n" +
						"                            \"sub_tools\":false\n" +
						"                    }\n" +
						"            }");
			}
		}, 10000);
		
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// Five seconds after the first post, turns common_tools and sub_tools true while
				// browser stays false.
				toolBox.onReceive("changeState", 
						" {\n" +
						"                    \"toolState\":\n" +
						"                    {\n" +
						"                            \"browser\":false,\n" +
						"                            \"common_tools\":true,\n" +
						"                            \"sub_tools\":true\n" +
						"                    }\n" +
						"            }");
			}
		}, 15000);
		
		findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Flipped before the call, so the first tap passes true.
				visable = !visable;
				
				toolBox.setVisibility(visable);
			}
		});
		
		findViewById(R.id.btn_enable).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				count++;
				// Even counts send the common_tools and sub_tools on state; odd counts send all
				// false, so the first tap from 0 sends all false.
				if(count % 2 == 0){
					toolBox.onReceive("changeState", 
							" {\n" +
							"                    \"toolState\":\n" +
							"                    {\n" +
							"                            \"browser\":false,\n" +
							"                            \"common_tools\":true,\n" +
							"                            \"sub_tools\":true\n" +
							"                    }\n" +
							"            }");
				}else{
					toolBox.onReceive("changeState", 
							" {\n" +
							"                    \"toolState\":\n" +
							"                    {\n" +
							"                            \"browser\":false,\n" +
							"                            \"common_tools\":false,\n" +
							"                            \"sub_tools\":false\n" +
							"                    }\n" +
							"            }");
				}
			}
		});
		
		findViewById(R.id.btn_disable).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				count++;
				// Even counts enable only browser; odd counts enable only common_tools.
				if(count % 2 == 0){
					toolBox.onReceive("changeState", 
							" {\n" +
							"                    \"toolState\":\n" +
							"                    {\n" +
							"                            \"browser\":true,\n" +
							"                            \"common_tools\":false,\n" +
							"                            \"sub_tools\":false\n" +
							"                    }\n" +
							"            }");
				}else{
					toolBox.onReceive("changeState", 
							" {\n" +
							"                    \"toolState\":\n" +
							"                    {\n" +
							"                            \"browser\":false,\n" +
							"                            \"common_tools\":true,\n" +
							"                            \"sub_tools\":false\n" +
							"                    }\n" +
							"            }");
				}
			}
		});
	}

}
