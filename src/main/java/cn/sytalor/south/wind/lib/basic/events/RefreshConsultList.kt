/*
 * Empty marker class with no fields or members; only its type carries meaning.
 */
package cn.sytalor.south.wind.lib.basic.events

class RefreshConsultList
