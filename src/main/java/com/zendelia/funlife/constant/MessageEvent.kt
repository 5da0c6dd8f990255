/*
 * EventBus payload that carries only an integer code, such as 10018 after login.
 */
package com.zendelia.funlife.constant

class MessageEvent(val mCode: Int)
