package models

import java.io.Serializable

// Content travels in fragment arguments, so it is Serializable.
class Content(val id: Int?, val title: String, val text: String, val views: Int) : Serializable

class Category(val name: String, val contents: List<Content>)

class Categories(val list: List<Category>)

class Station(val name: String, val stream: String, val image: String)
