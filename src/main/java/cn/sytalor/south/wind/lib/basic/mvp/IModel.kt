/*
 * Marker interface with no members, used as the presenter model bound.
 */
package cn.sytalor.south.wind.lib.basic.mvp

interface IModel {

}
