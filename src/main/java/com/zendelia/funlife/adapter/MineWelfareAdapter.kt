/*
 * Reuses NavigateAdapter's rows, starting empty, with no context and a false count flag.
 */
package com.zendelia.funlife.adapter

class MineWelfareAdapter : NavigateAdapter(null, ArrayList(), false)
