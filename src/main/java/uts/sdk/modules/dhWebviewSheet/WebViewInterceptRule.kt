package uts.sdk.modules.dhWebviewSheet

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

/**
 * 拦截规则
 */
public open class WebViewInterceptRule(
	@JsonNotNull
	public var pattern: String,
	@JsonNotNull
	public var label: String,
	@JsonNotNull
	public var action: String,
	/**
	 * 拦截状态（可选，为空时按 cancel 处理）
	 */
	public var status: String? = null,
	/**
	 * 自定义提示语（可选）
	 */
	public var message: String? = null
) : UTSObject() {
}
